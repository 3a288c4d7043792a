package com.dralatec.traceback.events;

import com.mopub.common.MoPub;

public final class MoPubRef implements AdapterInfo {

    private static int callCounter = 0;

    private static int callState = 1;

    private static int xorKeyInt = 0;

    private static long xorKeyLong = 0;

    private static char xorKeyChar = 42318;

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final String getName() {
        int i = callState + 95;
        callCounter = i % 128;
        String intern = decodeString("", "\u0000\u0000\u0000\u0000", (char) 0, 0, "").intern();
        int i2 = callCounter + 101;
        callState = i2 % 128;
        return intern;
    }

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final Class getSdkClass() {
        int i = callState + 65;
        callCounter = i % 128;
        Class<MoPub> cls = MoPub.class;
        int i2 = callCounter + 39;
        callState = i2 % 128;
        return cls;
    }

    private static String decodeString(String str, String str2, char c, int i, String str3) {
        char[] cArr;
        char[] cArr2;
        char[] charArray;
        int i2 = callState + 43;
        callCounter = i2 % 128;
        if (i2 % 2 != 0) {
            // always throws ArithmeticException
            int trap = 22 / 0;
        }
        if (str3 == null) {
            cArr = null;
        } else {
            cArr = str3.toCharArray();
            int i3 = callState + 83;
            callCounter = i3 % 128;
        }
        if (str2 != null) {
            int i4 = callState + 117;
            callCounter = i4 % 128;
            cArr2 = str2.toCharArray();
        } else {
            cArr2 = null;
        }
        if (str == null) {
            charArray = null;
        } else {
            charArray = str.toCharArray();
            int i5 = callCounter + 123;
            callState = i5 % 128;
        }
        char[] cArr3 = (char[]) charArray.clone();
        char[] cArr4 = (char[]) cArr2.clone();
        cArr3[0] = (char) (c ^ cArr3[0]);
        cArr4[2] = (char) (cArr4[2] + i);
        char[] cArr5 = new char[cArr.length];
        for (int i6 = 0; i6 < cArr.length; i6++) {
            CharMixer.mix(cArr3, cArr4, i6);
            cArr5[i6] = (char) (cArr[i6] ^ cArr3[(i6 + 3) % 4] ^ xorKeyLong ^ xorKeyInt ^ xorKeyChar);
        }
        return new String(cArr5);
    }
}
