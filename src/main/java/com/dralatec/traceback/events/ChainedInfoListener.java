/*
 * Forwards MediaPlayer info events to two listeners. The second listener runs first, its return
 * value is ignored, and any Exception it throws is logged through ErrorReporter.logError. onInfo
 * returns the first listener's answer, or false when that listener is null. decodeString rebuilds
 * the log texts as a running character sum over a byte or short table, reading backwards.
 */
package com.dralatec.traceback.events;

import android.media.MediaPlayer;

public final class ChainedInfoListener implements MediaPlayer.OnInfoListener {
    private static int counterA = 0;
    private static int counterB = 1;
    private static byte[] encodedBytes = new byte[]{};
    private static short[] encodedShorts;
    private static int key = 1196722699;
    private static int offset = 73;
    private static int bias = -590370099;
    private MediaPlayer.OnInfoListener firstListener;
    private MediaPlayer.OnInfoListener secondListener;

    public ChainedInfoListener(MediaPlayer.OnInfoListener listener, MediaPlayer.OnInfoListener secondListener) {
        this.firstListener = listener;
        this.secondListener = secondListener;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        int a = counterB + 61; counterA = a % 128;
        boolean result = false;
        try {
            this.secondListener.onInfo(mp, what, extra);
            int c = counterA + 27;
            counterB = c % 128;
        } catch (Exception e) {
            // len -74 plus offset 73 gives -1, which selects the table-length path. The baseIndex
            // values plus bias give table slots 0 and 30.
            ErrorReporter.logError(decodeString(-74, -1196722616, (short) 0, (byte) 0, 590370099).intern(),
                    decodeString(-74, -1196722630, (short) 0, (byte) 0, 590370129).intern(), e, false);
        }
        if (this.firstListener != null) {
            int b = counterA + 111; counterB = b % 128;
            result = this.firstListener.onInfo(mp, what, extra);
        }
        return result;
    }

    private static String decodeString(int len, int baseChar, short step, byte mask, int baseIndex) {
        StringBuilder sb = new StringBuilder();
        len += offset;
        boolean negative = false;
        // Only an even n turns on the table-length path; otherwise len stays -1, fails the len > 0
        // test, and an empty string comes back.
        if (len == -1) {
            int n = counterB + 111;
            counterA = n % 128;
            negative = n % 2 == 0;
        }
        if (negative) {
            if (encodedBytes != null) {
                len = (byte) (encodedBytes[bias + baseIndex] + offset);
            } else {
                len = (short) (encodedShorts[bias + baseIndex] + offset);
            }
        }
        if (len > 0) {
            int k = (counterB + 3) % 128;
            counterA = k;
            // With an even k the start is the last slot of the run, bias + baseIndex + len - 2,
            // and the loop below reads downward from it.
            int startIndex = k % 2 != 0 ? ((baseIndex >>> len) * 4 / bias) : bias + len - 2 + baseIndex;
            if (negative) {
                int n = counterB + 53;
                counterA = n % 128;
                if (n % 2 == 0) {
                    startIndex += 1;
                }
            }
            char current = (char) (key + baseChar);
            sb.append(current);
            int j = 1;
            while (true) {
                if (j < len) {
                    int m = (counterB + 43) % 128;
                    counterA = m;
                    if (encodedBytes != null) {
                        // Each char adds (table entry + step) xor mask to the previous one, so a
                        // change to one entry shifts every char after it.
                        current = (char) ((current) + ((byte) (encodedBytes[startIndex] + step) ^ mask));
                        startIndex--;
                    } else {
                        current = (char) ((current) + (((short) (encodedShorts[startIndex] + step)) ^ mask));
                        startIndex--;
                    }
                    sb.append(current);
                    j++;
                } else {
                    break;
                }
            }
        }
        return sb.toString();
    }
}
