package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static JSON helpers.
 */
public final class JsonUtils {

    /**
     * Creates a deep copy of the given JSONObject via a String round-trip.
     *
     * @return an independent copy of the JSONObject
     */
    public static JSONObject copyJson(JSONObject json) {
        return copyJsonStripping(json, false);
    }

    /**
     * Creates a deep copy, optionally removing the {@link JsonKeys#STRIPPED_KEY} key.
     *
     * @param stripEncryptedFlag if true, removes the {@link JsonKeys#STRIPPED_KEY} key from the copy
     * @return an independent copy of the JSONObject, or an empty one if json is null or unparsable
     */
    public static JSONObject copyJsonStripping(JSONObject json, boolean stripEncryptedFlag) {
        if (json == null) return new JSONObject();
        try {
            JSONObject copy = new JSONObject(new String(json.toString()));
            if (stripEncryptedFlag) {
                copy.remove(JsonKeys.STRIPPED_KEY);
            }
            return copy;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Merges {@code part} into {@code base}, mutating {@code base} in place.
     *
     * @param base the target JSONObject. WILL BE MODIFIED
     * @param part the source JSONObject
     * @return base, mutated with keys from part
     */
    public static JSONObject merge(JSONObject base, JSONObject part) {
        return mergeInto(base, part, false);
    }

    /**
     * Merges {@code part} into {@code base}, mutating {@code base} in place.
     *
     * @param stripEncryptedFlag if true, removes the {@link JsonKeys#STRIPPED_KEY} key from the result
     */
    public static JSONObject mergeInto(JSONObject base, JSONObject part, boolean stripEncryptedFlag) {
        if (part != null) {
            Iterator<?> keys = part.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    base.put(key, part.get(key));
                } catch (JSONException e) {
                    LogUtils.LogError(unscramble("").intern(), unscramble("").intern(), e);
                }
            }
            if (stripEncryptedFlag) {
                base.remove(JsonKeys.STRIPPED_KEY);
            }
        }
        return base;
    }

    /**
     * Converts a JSONArray to a Java List, skipping null entries.
     */
    public static <T> List<T> toList(JSONArray arr) {
        List<T> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                Object val = arr.opt(i);
                if (val != null) {
                    list.add((T) val);
                }
            }
        }
        return list;
    }

    /**
     * Reads a string array from JSONObject, returning a default if missing.
     */
    public static List<String> optStringList(JSONObject json, String key, List<String> def) {
        JSONArray arr = json.optJSONArray(key);
        if (arr == null) return def;
        return toList(arr);
    }

    /**
     * Recursively truncates all string values in a JSON object.
     * Values that end up as empty strings are removed.
     *
     * @param json      the JSON object to process (modified in place)
     * @param maxLength the maximum allowed string length
     */
    public static void truncateStrings(JSONObject json, int maxLength) {
        try {
            JSONArray names = json.names();
            if (names == null) return;

            for (int i = 0; i < names.length(); i++) {
                String key = names.optString(i);
                String truncated = truncateValue(json.opt(key), maxLength);
                if (truncated != null) {
                    if (!truncated.equals("")) {
                        json.put(key, truncated);
                    } else {
                        json.put(key, (String) null);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(unscramble("").intern(), unscramble("").intern(), e);
        }
    }

    /**
     * Recursively truncates all string values in a JSON array.
     */
    private static void truncateArray(JSONArray arr, int maxLength) throws JSONException {
        for (int i = 0; i < arr.length(); ++i) {
            String truncated = truncateValue(arr.opt(i), maxLength);
            if (truncated != null) {
                arr.put(i, truncated);
            }
        }
    }

    /**
     * Truncates a single value: recurses into JSONObjects/JSONArrays,
     * truncates Strings. Returns the truncated string or null.
     */
    private static String truncateValue(Object value, int maxLength) throws JSONException {
        if (value instanceof JSONObject) {
            truncateStrings((JSONObject) value, maxLength);
        } else if (value instanceof JSONArray) {
            truncateArray((JSONArray) value, maxLength);
        } else if (value instanceof String) {
            String s = (String) value;
            if (s.length() > maxLength)
                s = s.substring(0, maxLength) + unscramble("").intern();
            return s;
        }
        return null;
    }

    /**
     * Converts a JSONObject whose values are all Strings into a Map.
     *
     * @return the map, or null if a value cannot be read as a String
     */
    public static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        try {
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds a JSONObject holding the four given values.
     * If {@code time} is negative, all four values are set to -1.
     *
     * @return a JSONObject with the four values
     */
    public static JSONObject buildRecord(int x, int y, long time, long elapsedRealtime) {
        JSONObject json = new JSONObject();
        try {
            if (time > -1) {
                json.put(unscramble("").intern(), x);
                json.put(unscramble("").intern(), y);
                json.put(unscramble("").intern(), time);
                json.put(unscramble("").intern(), elapsedRealtime);
            } else {
                json.put(unscramble("").intern(), -1);
                json.put(unscramble("").intern(), -1);
                json.put(unscramble("").intern(), -1);
                json.put(unscramble("").intern(), -1);
            }
        } catch (JSONException e) {
            LogUtils.LogError(unscramble("").intern(), unscramble("").intern(), e);
        }
        return json;
    }

    /**
     * Checks if a string matches any of the patterns in a JSONArray.
     *
     * @param str      the string to test
     * @param patterns JSONArray of regex pattern strings
     * @return true if str matches at least one pattern
     */
    public static boolean matchesAny(String str, JSONArray patterns) {
        if (str == null || patterns == null) return false;
        for (int i = 0; i < patterns.length(); i++) {
            if (str.matches(patterns.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries each key in order and returns the first one present in the JSONObject.
     *
     * @param json the JSONObject to search
     * @param keys JSONArray of candidate key names, tried in order
     * @return the first key present in json, or null if none found
     */
    public static String firstExistingKey(JSONObject json, JSONArray keys) {
        if (json == null || keys == null) return null;
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.optString(i);
            if (json.has(key)) {
                return key;
            }
        }
        return null;
    }

    private static long xorKey = 5097624656281810869L;

    // The first char of the input is the per-string key; the rest is decoded with it.
    private static String unscramble(String s) {
        char[] data = s != null ? s.toCharArray() : null;
        char key = data[0];
        char[] out = new char[data.length - 1];
        for (int i = 1; i < data.length; i++) {
            out[i - 1] = (char) (data[i] ^ i * key ^ xorKey);
        }
        return new String(out);
    }
}
