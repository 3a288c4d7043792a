package com.dralatec.traceback.events;

import com.youappi.sdk.YouAPPi;

public final class SdkNameHolder implements AdapterInfo {
    private static int stateIndex = 0;
    private static int counter = 1;
    private static int keyA = 2038064482;
    private static long keyB = 0L;
    private static char keyC = 0;

    @Override
    public final String getName() {
        int n = counter + 23; stateIndex = n % 128;
        String result = (n % 2 != 0 ? decodeString("", "\u0000\u0000\u0000\u0000", (char) 0, -580853291, "") : decodeString("", "\u0000\u0000\u0000\u0000", (char) 0, -580853291, "")).intern();
        if (n % 2 != 0) {
            // always throws ArithmeticException
            int failure = 5 / 0;
        }
        return result;
    }

    @Override
    public final Class getSdkClass() {
        int n = counter + 33; stateIndex = n % 128;
        Class<YouAPPi> result = YouAPPi.class;
        int m = counter + 97; stateIndex = m % 128;
        if (m % 2 != 0) {
            // always throws NullPointerException
            ((SdkNameHolder) null).superHashCode();
        }
        return result;
    }

    private static String decodeString(String head, String seed, char mask, int shift, String data) {
        int n = stateIndex + 21;
        counter = n % 128;
        char[] text;
        if (data != null) {
            int m = counter + 55;
            stateIndex = m % 128;
            text = data.toCharArray();
            if (m % 2 != 0) {
                int failure = 74 / 0;
            }
        } else {
            text = null;
        }
        char[] temp = seed != null ? seed.toCharArray() : null;
        char a = mask;
        char[] state;
        if (head != null) {
            int m = counter + 21;
            stateIndex = m % 128;
            state = head.toCharArray();
            if (m % 2 != 0) {
                int failure = 37 / 0;
            }
        } else {
            state = null;
        }
        char[] keyA1 = ((char[]) state).clone();
        char[] keyA2 = ((char[]) temp).clone();
        keyA1[0] = (char) (keyA1[0] ^ a);
        keyA2[2] = (char) (keyA2[2] + shift);
        int length = text.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            int k = stateIndex + 85;
            counter = k % 128;
            CharMixer.mix(keyA1, keyA2, i);
            char ch = text[i];
            ch = (char) (ch ^ keyA1[(i + 3) % 4]);
            ch = (char) (ch ^ keyB);
            ch = (char) (ch ^ (long) keyA);
            ch = (char) (ch ^ keyC);
            result[i] = ch;
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
