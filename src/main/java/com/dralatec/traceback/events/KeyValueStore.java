/*
 * Keeps one JSON record per app package in an AsyncKeyValueStore under a fixed key prefix, and
 * stamps each saved record with an expiry 30 days after its timestamp. save writes through the
 * store's put, while load and refresh read through its async calls and act inside callbacks. load
 * asks AppInfoProvider which stored package names to keep and adds install-time based values to
 * each kept record. It then removes each processed entry and each expired entry, and calls
 * LoadCallback.onLoaded with the result map. Key prefixes and field names are built at run time
 * from the static tables by the three decoders.
 */
package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores per-package JSON records in an AsyncKeyValueStore and loads them back
 * for the packages reported by AppInfoProvider.
 */
public final class KeyValueStore {
    /**
     * Character table read by decode; each call reads its own slice, from offset 0 through offset
     * 206.
     */
    private static char[] encodedChars = {};
    /**
     * XOR factor in decode, multiplied by the character index, so equal input characters at
     * different positions give different output.
     */
    private static long charKey = 2812961400530862672L;
    private static char[] shiftedChars = {};
    /**
     * Key handed, as a fresh clone per call, to CharBlockCipher.process in decodeBlocks.
     */
    private static int[] blockKey = {};

    /**
     * Thirty days, that is 2,592,000,000 ms, added to a record's timestamp in save and subtracted
     * again in load.
     */
    static final long expiryMillis = TimeUnit.DAYS.toMillis(30L);

    AppInfoProvider timestamps;
    AsyncKeyValueStore store;

    public KeyValueStore(Context context) {
        timestamps = new AppInfoProvider(context);
        // Both store arguments are built by decode from two adjacent slices of encodedChars,
        // offsets 0 to 29 and 30 to 58.
        store = new AsyncKeyValueStore(context, decode('\u9538', 0, 30).intern(), decode('\u751d', 30, 29).intern());
    }

    public final AppInfoProvider getTimestamps() {
        return timestamps;
    }

    public final void save(String inPackageName, long timestamp, JSONObject json) {
        json = JsonUtils.copyJsonStripping(json, true);
        // Example: a timestamp of 1,000 gives an expiry of 2,592,001,000.
        Long expiry = timestamp + expiryMillis;

        try {
            // findExpiredKeys reads this same field, because it builds the name with the same
            // decode arguments.
            json.put(decode('\0', 59, 9).intern(), expiry);
            json.put(decode('\u4851', 68, 3).intern(), timestamp);
            json.put(decode('\u514f', 71, 4).intern(), false);
        } catch (JSONException e) {
            // A failed put is only logged, and the record is still stored with whatever fields
            // were set before the failure.
            LogUtils.LogError(decode('\0', 75, 24).intern(),
                    decode('\0', 99, 38).intern() + String.valueOf(e.getLocalizedMessage()));
        }

        // Same prefix that prefixKey builds and keysWithoutPrefix strips, so all three must stay
        // in step.
        String key = decode('\0', 188, 19).intern() + inPackageName;

        store.put(key, json.toString());
    }

    public final void load(final LoadCallback callback) {
        String prefix = decode('\u9cd0', 137, 1).intern();
        // The query string is the key prefix followed by one more decoded character from offset
        // 137.
        store.queryMapAsync(decode('\0', 188, 19).intern() + prefix, new AsyncKeyValueStore.MapCallback() {
            @Override
            public final void onMap(final HashMap<String, String> rawValues) {
                final Map<String, JSONObject> result = new HashMap<>();
                // Keys here are full store keys, so the prefix is cut off to get package names.
                List<String> packageNames = keysWithoutPrefix(rawValues);

                // Only the names this callback returns are parsed and returned; other stored
                // entries stay unless they are expired.
                timestamps.filterInstalledPackages(packageNames, new AppInfoProvider.PackageNamesCallback() {
                    @Override
                    public final void onPackageNamesReady(List<String> packageNames) {
                        for (String packageName : packageNames) {
                            String str = rawValues.get(prefixKey(packageName));

                            long firstInstallTime = timestamps.getFirstInstallTime(packageName);

                            try {
                                JSONObject eventJ = new JSONObject(str);
                                // Example: a stored long of 2,592,001,000 minus expiryMillis is
                                // 1,000, so an install time of 5,000 gives 4,000, and with no
                                // install time the current time is used in place of 5,000.
                                if (firstInstallTime <= 0) {
                                    eventJ.put(decodeBlocks(new int[]{}, 15).intern(), System.currentTimeMillis() - (eventJ.getLong(decodeBlocks(new int[]{}, 9).intern()) - expiryMillis));
                                } else {
                                    eventJ.put(decodeBlocks(new int[]{}, 14).intern(), firstInstallTime - (eventJ.getLong(decodeBlocks(new int[]{}, 9).intern()) - expiryMillis));
                                }

                                // Stores getFirstInstallTime as returned, even when it is zero or
                                // less.
                                eventJ.put(decodeBlocks(new int[]{}, 3).intern(), timestamps.getFirstInstallTime(packageName));

                                result.put(packageName, eventJ);
                            } catch (JSONException e) {
                                LogUtils.LogError(decodeBlocks(new int[]{}, 24).intern(),
                                        decodeBlocks(new int[]{}, 49).intern() + String.valueOf(e.getLocalizedMessage()));
                            }

                            // Each processed entry is removed from the store
                            store.removeAsync(prefixKey(packageName));
                        }

                        // Invalidate expired events
                        List<String> keys = findExpiredKeys(rawValues);
                        // Expiry is checked over all raw values, not only the installed packages,
                        // so an expired entry for a filtered-out package is removed here.
                        for (String key : keys) {
                            store.removeAsync(key);
                        }

                        // Runs only after the filter callback has finished the loop, so the map is
                        // complete.
                        callback.onLoaded(result);
                    }
                });
            }
        });
    }

    /**
     * Overwrites one decoded field with newTimestamp and drops another, keeping the rest of the
     * stored record.
     */
    public final void refresh(String packageName, final long newTimestamp) {
        String key = prefixKey(packageName);
        store.getAsync(key, new AsyncKeyValueStore.StringCallback() {
            @Override
            public final void onString(String json) {
                // A package with no stored record is left with no record.
                if (json == null) {
                    return;
                }

                try {
                    JSONObject trackerJ = new JSONObject(json);
                    trackerJ.put(decodeShifted(new int[]{}, null, true).intern(), newTimestamp);
                    trackerJ.remove(decodeShifted(new int[]{}, "", false).intern());

                    store.putAsync(key, trackerJ.toString());
                } catch (JSONException e) {
                    // The stored value is left unchanged when it is not valid JSON
                }
            }
        });
    }

    public static String prefixKey(String packageName) {
        return decode('\0', 188, 19).intern() + packageName;
    }

    /**
     * Returns full keys whose stored expiry has passed; values that fail to parse are logged and
     * never returned.
     */
    static List<String> findExpiredKeys(Map<String, String> rawValues) {
        List<String> result = new ArrayList<>();

        for (String key : rawValues.keySet()) {
            try {
                JSONObject json = new JSONObject(rawValues.get(key));
                // optLong gives 0 when the field is missing, so such a record counts as expired.
                if (System.currentTimeMillis() > json.optLong(decode('\0', 59, 9).intern())) {
                    result.add(key);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode('\0', 75, 24).intern(),
                        decode('\ufe9a', 138, 50).intern() + String.valueOf(e.getLocalizedMessage()));
            }
        }
        return result;
    }

    /**
     * Every key must be at least as long as the prefix, or substring throws.
     */
    static List keysWithoutPrefix(Map rawValues) {
        List result = new ArrayList();
        Set<String> keys = rawValues.keySet();
        for (String key : keys) {
            // Remove the prefix
            String packageName = key.substring(decode('\0', 188, 19).intern().length());
            result.add(packageName);
        }
        return result;
    }

    // Decodes an obfuscated string constant.
    static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The char cast keeps only the low 16 bits of the long XOR result.
            chars[i] = (char) (encodedChars[offset + i] ^ i * charKey ^ key);
        }
        return new String(chars);
    }

    // Decodes an obfuscated string constant.
    private static String decodeShifted(int[] params, String mask, boolean reverse) {
        // Steps run in a fixed order: unmask, rotate, reverse, then subtract.
        byte[] maskBytes = mask != null ? mask.getBytes(StandardCharsets.ISO_8859_1) : null;
        int offset = params[0];
        int length = params[1];
        int subtract = params[2];
        int rotate = params[3];
        char[] chars = new char[length];
        System.arraycopy(shiftedChars, offset, chars, 0, length);
        if (maskBytes != null) {
            char[] unmasked = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                // Each output is twice the input, plus one when the mask byte is 1, minus the
                // previous output; inputs 3 and 5 with mask 1, 0 give 7 then 3.
                if (maskBytes[i] == 1) {
                    unmasked[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    unmasked[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = unmasked[i];
            }
            chars = unmasked;
        }
        // Rotates left by rotate places: "abc" with rotate 1 becomes "bca".
        if (rotate > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotate, rotate);
            System.arraycopy(copy, rotate, chars, 0, length - rotate);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = chars[length - i - 1];
            }
            chars = reversed;
        }
        if (subtract > 0) {
            for (int i = 0; i < length; i++) {
                chars[i] -= subtract;
            }
        }
        return new String(chars);
    }

    // Decodes an obfuscated string constant.
    private static String decodeBlocks(int[] data, int length) {
        char[] block = new char[4];
        char[] out = new char[data.length << 1];
        // The cipher is handed a clone, so blockKey itself is never passed to it.
        int[] key = blockKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            CharBlockCipher.process(block, key, false);
            out[i << 1] = block[0];
            out[(i << 1) + 1] = block[1];
            out[(i << 1) + 2] = block[2];
            out[(i << 1) + 3] = block[3];
        }
        // The output is cut to length chars, dropping any padding from the last block.
        return new String(out, 0, length);
    }

    /**
     * Receives package names mapped to their parsed records, with the install-time fields added.
     */
    public interface LoadCallback {
        void onLoaded(Map<String, JSONObject> events);
    }
}
