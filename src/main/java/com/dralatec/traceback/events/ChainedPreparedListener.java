/*
 * Chains two MediaPlayer prepared listeners. firstListener runs when it is present, then
 * secondListener runs inside a try block. Any Exception from secondListener is logged through
 * ErrorReporter.logError with two strings built by decodeString. The static counters, shared with
 * decodeString, change on each call but do not affect which listeners run.
 */
package com.dralatec.traceback.events;

import android.media.MediaPlayer;

public final class ChainedPreparedListener implements MediaPlayer.OnPreparedListener {
    private MediaPlayer.OnPreparedListener firstListener;
    private MediaPlayer.OnPreparedListener secondListener;

    public ChainedPreparedListener(MediaPlayer.OnPreparedListener firstListener,
                                   MediaPlayer.OnPreparedListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // An exception from firstListener is not caught, so it stops onPrepared before
        // secondListener is reached.
        if (firstListener != null) {
            int flowA = flowCounterA;
            flowCounterB = (flowA + 93) % 128;
            firstListener.onPrepared(mp);
            int flowCounterA2 = flowCounterA;
            flowCounterB = (flowCounterA2 + 33) % 128;
            if (((flowCounterA2 + 33) % 2) == 0) {
            }
        }
        // secondListener has no null check. A null secondListener causes a NullPointerException,
        // which is logged like any other failure.
        try {
            secondListener.onPrepared(mp);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(121, false, 34, 9, "").intern(), decodeString(121, false, 31, 9, "").intern(), e, false);
        }

    }

    private static int threshold = 25;
    private static int flowCounterA = 0;

    private static int flowCounterB = 1;


    // Decodes an obfuscated string: shifts each char, rotates and optionally reverses.
    private static String decodeString(
            int bytesLength,
            boolean reverse,
            int offset,
            int increment,
            String swizzleVal) {
        Object source;
        if (swizzleVal == null) {
            source = swizzleVal;
        } else {
            int j = flowCounterB + 65;
            flowCounterA = j % 128;
            source = swizzleVal.toCharArray();
        }

        char decoded[] = (char[]) source;
        // Each char is shifted by bytesLength minus threshold, so bytesLength 30 adds 5.
        // swizzleVal must hold at least offset chars. A null swizzleVal leaves decoded null, which
        // fails on the first access whenever offset is positive.
        char out[] = new char[offset];
        for (int pos = 0; pos < offset; pos++) {
            out[pos] = (char) (decoded[pos] + bytesLength);
            out[pos] -= threshold;
        }
        if (increment > 0) {
            int l = flowCounterA + 57;
            flowCounterB = l % 128;
            char phrase[] = new char[offset];
            System.arraycopy(out, 0, phrase, 0, offset);
            // Rotates left by increment: with offset 5 and increment 2, abcde becomes cdeab.
            // increment must not exceed offset.
            System.arraycopy(phrase, 0, out, offset - increment, increment);
            System.arraycopy(phrase, increment, out, 0, offset - increment);
        }
        char result[];
        if (reverse) {
            char phrase2[] = new char[offset];
            int pos = 0;
            while (pos < offset) {
                phrase2[pos] = out[(offset - pos) - 1];
                pos++;
            }
            int i1 = flowCounterA + 111;
            flowCounterB = i1 % 128;
            result = phrase2;
        } else {
            result = out;
        }
        return new String(result);
    }
}
