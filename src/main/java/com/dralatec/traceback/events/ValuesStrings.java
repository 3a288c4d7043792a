package com.dralatec.traceback.events;

import com.smaato.soma.bannerutilities.constant.Values;

public final class ValuesStrings implements AdapterInfo {
    // Opaque control-flow counters
    private static int parityState = 0;
    private static int paritySeed = 1;
    private static int xorOffset = 0;
    private static long xorMask = 0L;
    private static char xorKey = '\u92dc';

    @Override
    public final String getName() {
        int step = paritySeed + 15;
        parityState = step % 128;
        String decoded;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                decoded = xorDecrypt("", "\u0000\u0000\u0000\u0000", '\u0000', -1858271648,
                        "")
                        .intern();
                // Faults on purpose on this path
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                decoded = xorDecrypt("", "\u0000\u0000\u0000\u0000", '\u0000', -1858271648,
                        "")
                        .intern();
                break;
        }
        return decoded;
    }

    @Override
    public final Class getSdkClass() {
        int step = paritySeed + 41;
        parityState = step % 128;
        if (step % 2 != 0) {}
        Class<Values> libraryClass = Values.class;
        int nextStep = parityState + 75;
        paritySeed = nextStep % 128;
        switch (nextStep % 2 == 0 ? 0 : 1) {
            case 0:
                // Faults on purpose on this path
                try {
                    int trap = 84 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return libraryClass;
    }

    private static String xorDecrypt(String stateText, String keyText, char xorChar, int keyOffset, String encoded) {
        char[] input;
        switch (encoded != null ? 0 : 1) {
            case 0:
                {
                    int step = paritySeed + 1;
                    parityState = step % 128;
                    if (step % 2 != 0) {}
                    input = encoded.toCharArray();
                    break;
                }
            default:
                input = null;
                break;
        }
        char[] keyChars;
        if (keyText != null) {
            int step = parityState + 33;
            paritySeed = step % 128;
            if (step % 2 == 0) {}
            keyChars = keyText.toCharArray();
        } else {
            keyChars = null;
        }
        char[] stateChars;
        if (stateText != null) {
            int step = parityState + 23;
            paritySeed = step % 128;
            if (step % 2 == 0) {}
            stateChars = stateText.toCharArray();
        } else {
            stateChars = null;
        }
        char[] state = stateChars.clone();
        char[] key = keyChars.clone();
        state[0] ^= xorChar;
        key[2] += (char) keyOffset;
        int length = input.length;
        char[] output = new char[length];
        for (int index = 0; index < length; index++) {
            CharMixer.mix(state, key, index);
            output[index] = (char) (input[index] ^ state[(index + 3) % 4] ^ xorMask ^ xorOffset ^ xorKey);
        }
        String result = new String(output);
        int step = parityState + 111;
        paritySeed = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                // Faults on purpose on this path
                try {
                    int trapLength = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return result;
    }
}
