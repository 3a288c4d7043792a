/*
 * Runs a send attempt on the tracker's handler thread after DelayedCheckCallback's delay. Any
 * throwable from sendPendingEvents is logged rather than propagated, and the pending flag is
 * cleared so that later checks are not blocked by a send that failed part way.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class DelayedCheckRunnable extends SafeRunnable {

    // Keys mixed into every character by decode()
    private static int intKey = 0;
    private static long longKey = -7512041945859103968L;
    private static char charKey = '\0';

    private DelayedCheckCallback owner;

    DelayedCheckRunnable(DelayedCheckCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        try {
            this.owner.tracker.sendPendingEvents();
        } catch (Throwable error) {
            LogUtils.LogError(decode("", 0, "", '\u914b',
                    "")
                    .intern(),
                    decode("", 1373313363, "", '\u3c4a',
                    "")
                    .intern(), error);
            // sendPendingEvents sets pending before loading records; if the failure came after
            // that, every later call would return early without this reset.
            this.owner.tracker.setPending(false);
        }
    }

    /**
     * Copies the key and seed, mixes keyMask into the first key char and seedShift into the third
     * seed char, then advances the key schedule per position and XORs each char with key[(i + 3) %
     * 4] and the static keys.
     */
    private static String decode(String seedText, int seedShift, String keyText, char keyMask, String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] keyChars = keyText != null ? keyText.toCharArray() : null;
        char[] seedChars = seedText != null ? seedText.toCharArray() : null;
        // keyText and seedText must be non-null, with at least one and three chars, or this call
        // fails.
        char[] key = keyChars.clone();
        char[] seed = seedChars.clone();
        key[0] ^= keyMask;
        seed[2] += (char) seedShift;
        int length = chars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            KeySchedule.advance(key, seed, i);
            // Only the low 16 bits of the XOR with the long key survive the char cast.
            result[i] = (char) (int) (chars[i] ^ key[(i + 3) % 4] ^ longKey ^ intKey ^ charKey);
        }
        return new String(result);
    }
}
