/*
 * Logs the app-count JSON from AppListCallback as an event under a decoded name; EventTracker uses
 * it on foreground return and in resumeSession.
 */
package com.dralatec.traceback.events;

import org.json.JSONObject;

final class ResumeCallback implements EventTracker.Acceptor {

    // Shift subtracted from every character by decode()
    private static int charOffset = 120;

    private EventTracker tracker;

    ResumeCallback(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void accept(JSONObject json) {
        this.tracker.logEvent(decode(false, 10, 229, 13,
                "").intern(), json);
    }

    /**
     * Each char is shifted by shift minus charOffset, the array is rotated left by rotation and
     * optionally reversed; encoded must hold at least length chars and rotation must not exceed
     * length.
     */
    private static String decode(boolean reverse, int rotation, int shift, int length, String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            // Here shift 229 and offset 120 add 109 to each of the first 13 chars.
            shifted[i] = (char) (chars[i] + shift);
            shifted[i] -= charOffset;
        }
        if (rotation > 0) {
            // rotate the characters left by the given amount
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            // With length 13 and rotation 10, chars 0 to 9 move to positions 3 to 12 and chars 10
            // to 12 move to positions 0 to 2.
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = shifted[length - i - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }
}
