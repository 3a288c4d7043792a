/*
 * Implements AdapterInfo for the MediaBrix SDK: getSdkClass returns MediaBrixService.class, and
 * getName builds its name through decodeString and interns it. decodeString treats the first char
 * of its input as a key and emits one char fewer than the input. Each later char is XORed with its
 * index times the key and with xorKeyLong, and the result keeps only its low 16 bits.
 */
package com.dralatec.traceback.events;

import com.mediabrix.android.service.MediaBrixService;

public final class MediaBrixRef implements AdapterInfo {

    private static long xorKeyLong = -6787697766807912072L;

    private static int callCounter = 0;

    private static int callState = 1;

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final String getName() {
        int i = callState + 43;
        callCounter = i % 128;
        String decodeString = decodeString("");
        int i2 = callCounter + 91;
        callState = i2 % 128;
        return decodeString.intern();
    }

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final Class getSdkClass() {
        int i = callState + 89;
        callCounter = i % 128;
        Class<MediaBrixService> cls = MediaBrixService.class;
        int i2 = callState + 29;
        callCounter = i2 % 128;
        return cls;
    }

    private static String decodeString(String str) {
        char[] cArr;
        int i = callState + 81;
        callCounter = i % 128;
        if (str != null) {
            int i2 = callState + 19;
            callCounter = i2 % 128;
            cArr = str.toCharArray();
        } else {
            cArr = null;
        }
        // str must be non-null and hold at least one char; its first char is only the key and
        // never reaches the output.
        char c = cArr[0];
        char[] cArr2 = new char[(cArr.length - 1)];
        int i3 = 1;
        while (true) {
            if (i3 < cArr.length) {
                int i4 = callState + 55;
                callCounter = i4 % 128;
                if (i4 % 2 != 0) {
                    cArr2[i3] = (char) ((cArr[i3] | i3 - c) - xorKeyLong);
                    i3 += 19;
                } else {
                    // The output char for input index k lands at k - 1, which keeps the output one
                    // char shorter than the input.
                    cArr2[i3 - 1] = (char) (cArr[i3] ^ i3 * c ^ xorKeyLong);
                    i3++;
                }
            } else {
                return new String(cArr2);
            }
        }
    }
}
