package com.dralatec.traceback.events;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 *
 * An object used for time correction for analytics events.
 * Uses the times returned from the server in order to correct the timestamp on events.
 */
final class ServerTimeSync {
    private int clientId;
    private Boolean enabled = null;

    // Control variables for events timestamps
    private long startDelta, endDelta, startTime, endTime;

    private KeyValueStore store;

    /**
     * @hide
     *
     * Initialize a `ServerTimeSync` using a `KeyValueStore`.
     *
     * @param context Application Context
     * @param id Client ID for events
     */
    ServerTimeSync(Context context, int id) {
        this.store = new KeyValueStore(context);
        this.clientId = id;
    }

    /**
     * @hide
     *
     * Set the times received by the server
     *
     * @param response the time response received from the server
     */
    final void setTimes(TimeResponse response) {
        long serverTime = response.getLastUpdate();
        if (serverTime == 0) {
            // No server time: fall back to the end time and disable the correction flag
            enabled = false;

            serverTime = response.getEndTime();
            ErrorReporter.logError(decodeString(0, '\u0000', 28).intern(), decodeString(28, '\u8dc1', 33).intern(), null, false);
        } else {
            enabled = true;
        }

        startTime = response.getStartTime();
        endTime = response.getEndTime();

        startDelta = serverTime - startTime;
        endDelta = serverTime - endTime;
    }

    /**
     * @hide
     *
     * Updates the given JSON with appropriate timestamps and tokens.
     * Sends errors to ErrorReporter.
     *
     * @param json Given JSON object
     * @return true if the JSON was processed, false if it was skipped or an error occurred.
     */
    final boolean mergeJson(JSONObject json) {
        // Skip events that already carry a correction
        boolean alreadyCorrected = json.has(decodeString(91, '\u0000', 3).intern())
                || json.has(decodeString(97, '\u378d', 3).intern());

        if (!alreadyCorrected && enabled != null) {
            try {
                long time;
                boolean useStart;
                if (json.optInt(decodeString(86, '\u0000', 3).intern(), 1) == clientId ||
                        Math.abs((endTime - startTime) -
                                (json.optLong(decodeString(94, '\ua7d0', 3).intern()) - json.optLong(decodeString(89, '\u0000', 2).intern()))) <= 10) {
                    time = json.optLong(decodeString(89, '\u0000', 2).intern()) + startDelta;
                    json.put(decodeString(91, '\u0000', 3).intern(), startDelta);
                    useStart = true;
                } else {
                    time = json.optLong(decodeString(94, '\ua7d0', 3).intern()) + endDelta;
                    json.put(decodeString(97, '\u378d', 3).intern(), endDelta);
                    useStart = false;
                }
                json.put(JsonKeys.TIME, time);

                if (!enabled) {
                    json.put(decodeString(100, '\u0000', 3).intern(), false);
                }

                if (json.has(decodeString(103, '\u0000', 3).intern())) {
                    long vel = (useStart) ?
                            json.optLong(decodeString(106, '\u0000', 3).intern()) + startDelta :
                            json.optLong(decodeString(103, '\u0000', 3).intern()) + endDelta;
                    try {
                        json.put(decodeString(103, '\u0000', 3).intern(), vel);
                    } catch (JSONException ignored) {
                    }
                }

                JSONObject geo = json.optJSONObject(decodeString(109, '\u0000', 9).intern());
                if (null != geo) {
                    Long geo_time = null;
                    if (useStart) {
                        long geo_stime = geo.optLong(decodeString(118, '\u0000', 1).intern());
                        if (geo_stime > 0) {
                            geo_time = startDelta + geo_stime;
                        }
                    } else {
                        long geo_etime = geo.optLong(decodeString(119, '\u0000', 1).intern());
                        if (geo_etime > 0) {
                            geo_time = endDelta + geo_etime;
                        }
                    }

                    if (null != geo_time) {
                        try {
                            geo.put(decodeString(119, '\u0000', 1).intern(), geo_time);
                        } catch (JSONException ignored) {
                        }
                    }
                }

                if (json.has(JsonKeys.TOKEN)) {
                    String key = json.optString(JsonKeys.KEY);
                    store.refresh(key, time);
                    json.remove(JsonKeys.TOKEN);
                }
                return true;
            } catch (JSONException ex) {
                return true;
            } catch (Exception ex) {
                ErrorReporter.logError(decodeString(0, '\u0000', 28).intern(), decodeString(61, '\u0000', 25).intern(), ex, false);
            }
        }
        return false;
    }

    /** The key of the launch an event was made in, which is compared to the client id */
    static String launchKey() {
        return decodeString(86, '\u0000', 3).intern();
    }

    /** The key of an event's elapsed realtime, the clock of the start time */
    static String elapsedKey() {
        return decodeString(89, '\u0000', 2).intern();
    }

    /** The key of an event's wall time, the clock of the end time */
    static String wallTimeKey() {
        return decodeString(94, '\ua7d0', 3).intern();
    }

    private static char[] key = {};

    private static long keyMask = 1014417037546080973L;

    private static String decodeString(int offset, char xor, int N) {
        char[] buf = new char[N];
        for (int i = 0; i < N; i++) {
            buf[i] = (char) (key[offset + i] ^ i * keyMask ^ xor);
        }
        return new String(buf);
    }
}
