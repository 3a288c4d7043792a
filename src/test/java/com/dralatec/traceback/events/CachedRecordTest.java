/*
 * Checks that two CachedRecords wrapping separately built but equal JsonMessages with the same id
 * are equal and share a hash code, so a HashSet keeps only one of them.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedRecordTest {

    @Test
    public void aRecordLoadedTwiceIsOneInAHashSet() throws Exception {
        Set<CachedRecord> records = new HashSet<>();

        records.add(new CachedRecord(new JsonMessage(new JSONObject("{\"n\":1}"), true, "record-1")));
        records.add(new CachedRecord(new JsonMessage(new JSONObject("{\"n\":1}"), true, "record-1")));

        assertEquals(1, records.size());
    }
}
