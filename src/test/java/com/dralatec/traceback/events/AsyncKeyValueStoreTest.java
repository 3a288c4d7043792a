/*
 * Checks AsyncKeyValueStore on Robolectric's application context. A value written by one instance
 * can be read by a new instance with the same names, it stays apart from a store with another
 * name, and prefix queries with % patterns return matches in insertion order.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncKeyValueStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void putGetAndRemoveLastAcrossInstances() {
        new AsyncKeyValueStore(context, "records", "key").put("a", "1");

        AsyncKeyValueStore reopened = new AsyncKeyValueStore(context, "records", "key");
        assertEquals("1", reopened.get("a"));
        // A store opened under another name does not see the key, so the second constructor
        // argument keeps the data apart.
        assertNull(new AsyncKeyValueStore(context, "other", "key").get("a"));

        reopened.remove("a");
        assertNull(reopened.get("a"));
    }

    @Test
    public void queryWithLimitAndCountMatchThePrefixOldestFirst() {
        AsyncKeyValueStore store = new AsyncKeyValueStore(context, "records", "key");
        store.put("event_2", "b");
        store.put("event_1", "a");
        store.put("other", "c");
        store.put("event_3", "d");

        // The key other does not match, giving three. queryWithLimit returns event_2 before
        // event_1, which is insertion order rather than key order.
        assertEquals(3, store.count("event_%"));
        assertEquals(Arrays.asList("event_2", "event_1"),
                new ArrayList<>(store.queryWithLimit("event_%", 2).keySet()));
        assertEquals(3, store.query("event_%").size());
    }
}
