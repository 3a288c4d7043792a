package com.dralatec.traceback.events;

import com.lifestreet.android.lsmsdk.SlotController;

public final class SlotControllerStrings implements AdapterInfo {
    // Opaque control-flow counters
    private static int parityState = 0;
    private static int paritySeed = 1;
    private static int xorOffset = 0;
    private static long xorMask = 0L;
    private static char xorKey = '\u7420';

    @Override
    public final String getName() {
        int step = parityState + 61;
        paritySeed = step % 128;
        if (step % 2 == 0) {}
        String decoded = xorDecrypt("", "\u0000\u0000\u0000\u0000", '\u2fd4', 0,
                "")
                .intern();
        int nextStep = parityState + 25;
        paritySeed = nextStep % 128;
        switch (nextStep % 2 == 0 ? 41 : 74) {
            case 74:
                break;
            default:
                // Faults on purpose on this path
                try {
                    int trap = 57 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return decoded;
    }

    @Override
    public final Class getSdkClass() {
        int step = paritySeed + 71;
        parityState = step % 128;
        if (step % 2 != 0) {}
        Class<SlotController> libraryClass = SlotController.class;
        int nextStep = paritySeed + 105;
        parityState = nextStep % 128;
        if (nextStep % 2 != 0) {}
        return libraryClass;
    }

    private static String xorDecrypt(String stateText, String keyText, char xorChar, int keyOffset, String encoded) {
        int index = 0;
        char[] input;
        if (encoded != null) {
            int step = paritySeed + 55;
            parityState = step % 128;
            if (step % 2 != 0) {}
            input = encoded.toCharArray();
        } else {
            input = null;
        }
        char[] keyChars;
        switch (keyText != null ? 58 : 88) {
            case 58:
                keyChars = keyText.toCharArray();
                break;
            default:
                keyChars = null;
                break;
        }
        char[] stateChars;
        switch (stateText != null ? 83 : 34) {
            case 83:
                {
                    int step = paritySeed + 17;
                    parityState = step % 128;
                    if (step % 2 != 0) {
                        stateChars = stateText.toCharArray();
                        // Faults on purpose on this path
                        try {
                            int trap = 74 / 0;
                            break;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    stateChars = stateText.toCharArray();
                    break;
                }
            default:
                stateChars = null;
                break;
        }
        char[] state = stateChars.clone();
        char[] key = keyChars.clone();
        state[0] ^= xorChar;
        key[2] += (char) keyOffset;
        int length = input.length;
        char[] output = new char[length];
        while (index < length) {
            int step = paritySeed + 55;
            parityState = step % 128;
            if (step % 2 != 0) {
                CharMixer.mix(state, key, index);
                output[index] = (char) (((input[index] & state[index * 3 - 5]) - xorMask) % xorOffset & xorKey);
                index += 3;
                continue;
            }
            CharMixer.mix(state, key, index);
            output[index] = (char) (input[index] ^ state[(index + 3) % 4] ^ xorMask ^ xorOffset ^ xorKey);
            index++;
        }
        return new String(output);
    }
}
