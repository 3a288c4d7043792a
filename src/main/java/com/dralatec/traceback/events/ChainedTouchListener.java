/*
 * Chains two touch listeners. firstTouchListener runs inside a try block, its return value is
 * discarded, and any Exception it throws is logged via ErrorReporter.logError. The optional
 * secondaryTouchListener then supplies the boolean that onTouch returns, or onTouch returns false
 * when it is absent. decodeString builds the log strings with CharCipher.transform and the static
 * key.
 */
package com.dralatec.traceback.events;

import android.view.MotionEvent;
import android.view.View;

public final class ChainedTouchListener implements View.OnTouchListener {
    private View.OnTouchListener firstTouchListener;
    private View.OnTouchListener secondaryTouchListener;

    /**
     * The secondary listener comes first in the argument list, although onTouch calls it second.
     */
    public ChainedTouchListener(
            android.view.View.OnTouchListener secondaryListener,
            android.view.View.OnTouchListener firstListener) {
        secondaryTouchListener = secondaryListener;
        firstTouchListener = firstListener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        try {
            firstTouchListener.onTouch(view, motionevent);
            int i = flowCounterB + 51;
            flowCounterA = i % 128;
            int j;
            if ((i % 2) != 0) j = 1;
            else j = 0;
            switch (j) {
                default:
                    break;
            }
        } catch (Exception exception) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), exception, false);
        }

        // The secondary listener sits outside the try block, so its exceptions propagate to the
        // caller of onTouch.
        if (secondaryTouchListener != null) {
            int l = flowCounterA + 37;
            flowCounterB = l % 128;
            int i1;
            if ((l % 2) == 0) i1 = 0;
            else i1 = 1;
            if (i1 != 0) {
                return secondaryTouchListener.onTouch(view, motionevent);
            } else {
                boolean result = secondaryTouchListener.onTouch(view, motionevent);
                try {
                    int j6 = 28 / 0;
                } catch (Throwable th) {
                    throw th;
                }
                return result;
            }
        } else {
            return false;
        }
    }

    private static int flowCounterA = 0;
    private static int flowCounterB = 1;
    private static long key = -6312693134531109032L;

    // Decodes an obfuscated string with the cipher and the key.
    private static String decodeString(String s) {
        int l = flowCounterB + 53;
        flowCounterA = l % 128;
        if ((l % 2) != 0) {
            // always throws NullPointerException
            ((ChainedTouchListener) null).superHashCode();
        }
        Object source;
        if (s == null) {
            source = s;
        } else {
            char hello[] = s.toCharArray();
            int i1 = flowCounterA + 3;
            flowCounterB = i1 % 128;
            source = hello;
        }
        char decoded[] = CharCipher.transform(key, (char[]) source);
        // The first four chars act as a repeating key. Char k is XORed with char k % 4 and with (k
        // - 4) * key, keeping the low 16 bits, so k = 5 uses char 1 and key itself. Those four
        // chars are dropped from the result, so fewer than four chars makes the String constructor
        // throw.
        int k = 4;
        while (k < decoded.length) {
            decoded[k] = (char) (int) (decoded[k] ^ decoded[k % 4] ^ (k - 4) * key);
            k++;
        }
        return new String(decoded, 4, decoded.length - 4);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
