/*
 * Receives the list of installed applications from AppInfoProvider, stores only its size in a JSON
 * object under a decoded key, and hands that object to the Acceptor given at construction.
 * EventTracker pairs it with a StartCallback or ResumeCallback, so the count is then logged as an
 * event.
 */
package com.dralatec.traceback.events;

import android.content.pm.ApplicationInfo;

import com.dralatec.traceback.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AppListCallback implements AppInfoProvider.AppInfoCallback {

    // Key table used by decode()
    private static int[] keyTable = {};

    private EventTracker tracker;
    private EventTracker.Acceptor callback;

    AppListCallback(EventTracker tracker, EventTracker.Acceptor callback) {
       this.tracker = tracker;
       this.callback = callback;
    }

    @Override
    public void onAppsReady(List<ApplicationInfo> apps) {
        JSONObject json = new JSONObject();
        try {
            // Only the number of entries is recorded, not the entries themselves; the key is
            // decoded and interned on each call.
            json.put(decode(new int[]{}, 4).intern(), apps.size());
        } catch (JSONException e) {
            LogUtils.LogError(decode(new int[]{}, 16).intern(),
                    decode(new int[]{}, 36).intern(), e);
        }

        // Runs even after a JSONException, so the acceptor is called once per callback, possibly
        // with an empty object.
        this.callback.accept(json);
    }

    /**
     * Each int is split into two 16-bit chars (high half, then low half), so every two ints give
     * four chars that BlockCipher processes; only the first length chars are returned, so length
     * must not exceed twice the array size.
     */
    private static String decode(int[] encoded, int length) {
        char[] block = new char[4];
        char[] result = new char[encoded.length << 1];
        // Each call works on its own copy of the table, so changes made during processing don't
        // carry over to the next call.
        int[] key = keyTable.clone();
        // each pair of ints holds a block of four characters
        for (int i = 0; i < encoded.length; i += 2) {
            block[0] = (char) (encoded[i] >> 16);
            block[1] = (char) encoded[i];
            block[2] = (char) (encoded[i + 1] >> 16);
            block[3] = (char) encoded[i + 1];
            BlockCipher.process(block, key, false);
            result[i << 1] = block[0];
            result[(i << 1) + 1] = block[1];
            result[(i << 1) + 2] = block[2];
            result[(i << 1) + 3] = block[3];
        }
        return new String(result, 0, length);
    }
}
