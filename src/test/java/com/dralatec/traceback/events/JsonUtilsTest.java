/*
 * Checks three JsonUtils helpers. merge changes the target in place, adding new keys and
 * overwriting existing ones. toStringMap turns each value into text. copyJson copies deeply enough
 * that changing a nested object or the top level leaves the original unchanged.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void mergeAddsAndOverwritesKeysInPlace() throws Exception {
        JSONObject event = new JSONObject("{\"name\":\"click\",\"count\":1}");

        JsonUtils.merge(event, new JSONObject("{\"count\":2,\"source\":\"banner\"}"));

        // The expected string relies on the JSONObject keeping key order: count keeps its place
        // while its value changes, and source is added at the end.
        assertEquals("{\"name\":\"click\",\"count\":2,\"source\":\"banner\"}", event.toString());
    }

    @Test
    public void toStringMapTurnsEveryValueIntoText() throws Exception {
        Map<String, String> expected = new HashMap<>();
        expected.put("network", "ads");
        expected.put("cost", "0.5");

        // The number 0.5 becomes the string 0.5, so numeric values are turned into text rather
        // than dropped.
        assertEquals(expected, JsonUtils.toStringMap(new JSONObject("{\"network\":\"ads\",\"cost\":0.5}")));
    }

    @Test
    public void copyJsonIsIndependentOfTheOriginal() throws Exception {
        JSONObject original = new JSONObject("{\"ad\":{\"id\":1}}");

        JSONObject copy = JsonUtils.copyJson(original);
        copy.getJSONObject("ad").put("id", 2);
        copy.put("extra", true);

        assertEquals(1, original.getJSONObject("ad").getInt("id"));
        assertFalse(original.has("extra"));
    }
}
