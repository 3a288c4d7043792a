/*
 * Implements AdapterInfo with a name rebuilt by decryptString from the encodedChars table and the
 * MMSDK class object, using shared static counters updated as (other + constant) % 128 whose
 * parity picks branches; in getName and getSdkClass an odd value takes a path that raises.
 * decryptString unfolds by flags, rotates, reverses and shifts in that order, but at flag bytes of
 * 1 and on rotation the formula used also depends on counter parity.
 */
package com.dralatec.traceback.events;

import com.millennialmedia.MMSDK;

public final class MmsdkStrings implements AdapterInfo {
    // Opaque control-flow counters
    private static int parityState = 0;
    private static int paritySeed = 1;
    private static char[] encodedChars = {};

    @Override
    public final String getName() {
        int step = paritySeed + 83;
        parityState = step % 128;
        if (step % 2 != 0) {}
        String decoded = decryptString(new int[]{},
                "",
                true).intern();
        // nextStep reads paritySeed, which getName itself leaves unchanged; an odd value takes
        // case 56, which raises, while an even one returns the name.
        int nextStep = paritySeed + 29;
        parityState = nextStep % 128;
        switch (nextStep % 2 != 0 ? 56 : 74) {
            case 56:
                // Faults on purpose on this path
                try {
                    int trap = 23 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return decoded;
    }

    @Override
    public final Class getSdkClass() {
        int step = paritySeed + 47;
        parityState = step % 128;
        if (step % 2 != 0) {}
        Class<MMSDK> libraryClass = MMSDK.class;
        int nextStep = paritySeed + 3;
        parityState = nextStep % 128;
        // With paritySeed at its initial 1, nextStep is 4, even, so the default case returns the
        // class; an odd value takes the raising case.
        switch (nextStep % 2 != 0 ? 1 : 57) {
            case 1:
                // Faults on purpose on this path
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return libraryClass;
    }

    private static String decryptString(int[] params, String flags, boolean reverse) {
        try {
            byte[] flagBytes = flags != null ? flags.getBytes("ISO-8859-1") : null;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            char[] decoded;
            // A null flags means no unfolding: decoded then shares the copied slice.
            switch (flagBytes != null ? 0 : 1) {
                case 1:
                    decoded = chars;
                    break;
                default:
                    {
                        decoded = new char[length];
                        char previous = '\0';
                        for (int index = 0; index < length; index++) {
                            if (flagBytes[index] == 1) {
                                // Which formula applies at a flag byte of 1 depends on counter
                                // parity; with paritySeed at 1, step is 120, even, giving the
                                // doubling-plus-one rule.
                                int step = paritySeed + 119;
                                parityState = step % 128;
                                if (step % 2 != 0) {
                                    // Addition binds tighter than >>, so this adds half the stored
                                    // char, rounded down, to the previous output.
                                    decoded[index] = (char) (previous + (chars[index] + 0 >> 1));
                                } else {
                                    decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                                }
                            } else {
                                decoded[index] = (char) ((chars[index] << 1) - previous);
                            }
                            previous = decoded[index];
                        }
                        break;
                    }
            }
            if (rotation > 0) {
                int step = parityState + 123;
                paritySeed = step % 128;
                if (step % 2 == 0) {
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 1, copy, 0, length);
                    System.arraycopy(copy, 1, decoded, length / rotation, rotation);
                    System.arraycopy(copy, rotation, decoded, 0, length * rotation);
                } else {
                    // Left rotation by rotation: "abcde" with rotation 2 becomes "cdeab".
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                    System.arraycopy(copy, rotation, decoded, 0, length - rotation);
                }
            }
            // Reversal comes after rotation, so the steps are not interchangeable: "cdeab"
            // reversed is "baedc".
            if (reverse) {
                int step = paritySeed + 3;
                parityState = step % 128;
                if (step % 2 != 0) {}
                char[] reversed = new char[length];
                for (int index = 0; index < length; index++) {
                    reversed[index] = decoded[length - index - 1];
                }
                decoded = reversed;
            }
            // The label lets break leave the labelled switch from inside the while; a plain break
            // would only end the inner switch and the while(true) would never exit.
            shiftLoop:
            switch (shift > 0 ? 1 : 0) {
                case 1:
                    {
                        int index = 0;
                        while (true) {
                            switch (index < length ? 1 : 0) {
                                case 1:
                                    // Compound subtraction narrows to char, so a shift larger than
                                    // the char wraps modulo 65536.
                                    decoded[index] -= params[2];
                                    index++;
                                    continue;
                                default:
                                    break shiftLoop;
                            }
                        }
                    }
                default:
                    break;
            }
            return new String(decoded);
        } catch (Throwable thrown) {
            // Passes on any exception, including a checked one from getBytes, unwrapped through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
