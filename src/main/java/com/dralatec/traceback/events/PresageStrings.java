/*
 * Implements AdapterInfo with a name decoded by decryptString from the encodedChars table and the
 * Presage class object. Shared static counters are advanced as (other + constant) % 128, and in
 * several places their parity chooses between a normal path and one raising a NullPointerException
 * or ArithmeticException that reaches the caller. decryptString slices the table by params
 * {offset, length, shift, rotation}, unfolds by flags, rotates left, reverses when asked and
 * subtracts the shift, in that order.
 */
package com.dralatec.traceback.events;

import io.presage.Presage;

public final class PresageStrings implements AdapterInfo {
    // Opaque control-flow counters
    private static int parityState = 0;
    private static int paritySeed = 1;
    private static char[] encodedChars = {};

    @Override
    public final String getName() {
        int step = parityState + 83;
        paritySeed = step % 128;
        if (step % 2 == 0) {}
        // reverse is true here, so decoding ends with the reversal step before the shift.
        String decoded = decryptString(new int[]{}, "", true)
                .intern();
        int nextStep = paritySeed + 35;
        parityState = nextStep % 128;
        // An odd nextStep calls superHashCode on null, so only an even paritySeed + 35 returns the
        // name.
        switch (nextStep % 2 == 0 ? 0 : 1) {
            case 1:
                try {
                    ((PresageStrings) null).superHashCode();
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
        int step = parityState + 17;
        paritySeed = step % 128;
        Class<Presage> libraryClass;
        // With parityState at its initial 0, step is 17, odd, selecting label 94 and the default
        // case; an even step takes case 59, which raises.
        switch (step % 2 == 0 ? 59 : 94) {
            case 59:
                libraryClass = Presage.class;
                // Faults on purpose on this path
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                libraryClass = Presage.class;
                break;
        }
        int nextStep = paritySeed + 103;
        parityState = nextStep % 128;
        if (nextStep % 2 != 0) {}
        return libraryClass;
    }

    private static String decryptString(int[] params, String flags, boolean reverse) {
        try {
            int index = 0;
            byte[] flagBytes;
            if (flags != null) {
                int step = parityState + 75;
                paritySeed = step % 128;
                // An even step fetches the bytes and then divides by zero; the ArithmeticException
                // reaches the outer catch and leaves through sneakyThrow.
                switch (step % 2 == 0 ? 0 : 1) {
                    case 0:
                        flagBytes = flags.getBytes("ISO-8859-1");
                        // Faults on purpose on this path
                        try {
                            int trap = 59 / 0;
                            break;
                        } catch (Throwable e) {
                            throw e;
                        }
                    default:
                        flagBytes = flags.getBytes("ISO-8859-1");
                        break;
                }
            } else {
                flagBytes = null;
            }
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            char[] decoded;
            // The case labels are arbitrary; only whether flagBytes is null matters, and null
            // keeps decoded as the copied slice.
            switch (flagBytes != null ? 32 : 26) {
                case 26:
                    decoded = chars;
                    break;
                default:
                    {
                        decoded = new char[length];
                        char previous = '\0';
                        for (int pos = 0; pos < length; pos++) {
                            // Flag byte 1 adds 1 after doubling, and each output subtracts the
                            // previous one: chars {3,5} with flags {0,1} give 6, then 10+1-6=5.
                            switch (flagBytes[pos] == 1 ? 0 : 1) {
                                case 1:
                                    decoded[pos] = (char) ((chars[pos] << 1) - previous);
                                    break;
                                default:
                                    decoded[pos] = (char) ((chars[pos] << 1) + 1 - previous);
                                    break;
                            }
                            previous = decoded[pos];
                        }
                        break;
                    }
            }
            // A rotation above length makes arraycopy throw; "abcde" rotated by 2 becomes "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                System.arraycopy(copy, rotation, decoded, 0, length - rotation);
            }
            char[] result;
            if (reverse) {
                int step = paritySeed + 71;
                parityState = step % 128;
                int pos;
                // Both parities build the same empty array, so the counter update has no effect on
                // the result.
                if (step % 2 != 0) {
                    result = new char[length];
                    pos = 0;
                } else {
                    result = new char[length];
                    pos = 0;
                }
                // continue re-enters the while for the next position; once pos reaches length the
                // switch falls to default, and the break below then leaves the while.
                while (true) {
                    switch (pos < length ? 11 : 86) {
                        case 11:
                            {
                                int loopStep = paritySeed + 15;
                                parityState = loopStep % 128;
                                if (loopStep % 2 != 0) {}
                                result[pos] = decoded[length - pos - 1];
                                pos++;
                                continue;
                            }
                        default:
                            break;
                    }
                    break;
                }
            } else {
                result = decoded;
            }
            // Every char loses params[2], narrowed back to char so it wraps modulo 65536: 'e'
            // (101) with shift 3 gives 'b' (98).
            if (shift > 0) {
                for (; index < length; index++) {
                    result[index] -= params[2];
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            // Checked exceptions such as the one getBytes declares leave unwrapped; the throw
            // keyword only ends the path for the compiler.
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
