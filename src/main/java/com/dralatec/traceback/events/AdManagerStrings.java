/*
 * Implements AdapterInfo by pairing a name, rebuilt on each call from the static encodedChars
 * table by decryptString, with the AdManager class object. getName, getSdkClass and decryptString
 * advance the two shared static counters as (other counter + constant) % 128, and in several
 * places the parity of that sum picks between a normal path and one that raises a
 * NullPointerException. decryptString reads params as {offset, length, shift, rotation} and
 * decodes in a fixed order: slice, flag-driven unfolding, left rotation, optional reversal, then
 * subtraction of the shift.
 */
package com.dralatec.traceback.events;

import com.rfm.sdk.AdManager;

public final class AdManagerStrings implements AdapterInfo {
    // Opaque control-flow counters
    private static int parityState = 0;
    private static int paritySeed = 1;
    /**
     * Source table for decryptString: each name is the slice starting at params[0] with params[1]
     * chars, and a slice past its end makes arraycopy throw IndexOutOfBoundsException.
     */
    private static char[] encodedChars = {};

    @Override
    public final String getName() {
        int step = parityState + 61;
        paritySeed = step % 128;
        if (step % 2 == 0) {}
        // reverse is false here, so the slice order is kept; intern returns the pooled instance so
        // equal names share one String.
        String decoded = decryptString(new int[]{},
                "",
                false).intern();
        int nextStep = parityState + 115;
        paritySeed = nextStep % 128;
        if (nextStep % 2 == 0) {}
        return decoded;
    }

    @Override
    public final Class getSdkClass() {
        int step = parityState + 23;
        paritySeed = step % 128;
        Class<AdManager> libraryClass;
        // An even step selects the default case, which raises; with parityState at its initial 0,
        // step is 23, odd, so case 0 keeps the class.
        switch (step % 2 == 0 ? 1 : 0) {
            case 0:
                libraryClass = AdManager.class;
                break;
            default:
                libraryClass = AdManager.class;
                // Faults on purpose on this path
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        // Reads the paritySeed set just above: from step 23 it is 23, giving 120, even, so case 0
        // breaks and the class is returned.
        int nextStep = paritySeed + 97;
        parityState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 0 : 1) {
            case 0:
                break;
            default:
                try {
                    ((AdManagerStrings) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return libraryClass;
    }

    private static String decryptString(int[] params, String flags, boolean reverse) {
        try {
            int index = 0;
            int entryStep = paritySeed + 39;
            parityState = entryStep % 128;
            byte[] flagBytes;
            readFlags:
            {
                // An odd entryStep reaches the call on null, whose NullPointerException the outer
                // catch passes on, so flags is only read on an even entryStep.
                if (entryStep % 2 != 0) {
                    try {
                        ((AdManagerStrings) null).superHashCode();
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (flags == null) {
                        flagBytes = null;
                        break readFlags;
                    }
                } else {
                    switch (flags != null ? 1 : 0) {
                        case 1:
                            break;
                        default:
                            flagBytes = null;
                            break readFlags;
                    }
                }
                int nextStep = paritySeed + 13;
                parityState = nextStep % 128;
                if (nextStep % 2 != 0) {}
                // ISO-8859-1 turns each char 0..255 into one byte, so flags needs at least length
                // chars for the loop below to stay in range.
                flagBytes = flags.getBytes("ISO-8859-1");
            }
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            if (flagBytes != null) {
                int step = paritySeed + 25;
                parityState = step % 128;
                if (step % 2 != 0) {}
                char[] decoded = new char[length];
                char previous = '\0';
                for (int pos = 0; pos < length; pos++) {
                    // Each output doubles the stored char, adds 1 where the flag byte is 1, and
                    // subtracts the previous output, so positions must go in order: chars {3,5}
                    // with flags {0,1} give 6, then 10+1-6=5.
                    switch (flagBytes[pos] == 1 ? 58 : 41) {
                        case 41:
                            decoded[pos] = (char) ((chars[pos] << 1) - previous);
                            break;
                        default:
                            decoded[pos] = (char) ((chars[pos] << 1) + 1 - previous);
                            break;
                    }
                    previous = decoded[pos];
                }
                chars = decoded;
            }
            // Rotates left by rotation, which must not exceed length: "abcde" with rotation 2
            // becomes "cdeab".
            if (rotation > 0) {
                int step = paritySeed + 39;
                parityState = step % 128;
                if (step % 2 != 0) {}
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            char[] result;
            // With reverse set the chars are copied backwards into a new array, so "cdeab" becomes
            // "baedc"; otherwise result shares the chars array.
            switch (reverse ? 1 : 0) {
                case 1:
                    {
                        int step = parityState + 93;
                        paritySeed = step % 128;
                        int pos;
                        switch (step % 2 == 0 ? 84 : 44) {
                            case 84:
                                result = new char[length];
                                pos = 0;
                                break;
                            default:
                                result = new char[length];
                                pos = 0;
                                break;
                        }
                        for (; pos < length; pos++) {
                            int loopStep = parityState + 7;
                            paritySeed = loopStep % 128;
                            if (loopStep % 2 == 0) {}
                            result[pos] = chars[length - pos - 1];
                        }
                        break;
                    }
                default:
                    result = chars;
                    break;
            }
            // The compound subtraction narrows back to char, so values wrap modulo 65536; 'e'
            // (101) with shift 3 becomes 'b' (98).
            switch (shift > 0 ? 1 : 0) {
                case 1:
                    {
                        int step = parityState + 93;
                        paritySeed = step % 128;
                        if (step % 2 == 0) {}
                        for (; index < length; index++) {
                            result[index] -= params[2];
                        }
                        break;
                    }
                default:
                    break;
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Called on a null reference to raise a NullPointerException
    private int superHashCode() {
        return super.hashCode();
    }
}
