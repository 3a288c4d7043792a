/*
 * Implements AdapterInfo for the HyprMX SDK: getSdkClass returns HyprMXProperties.class, and
 * getName builds its name with decodeString and interns it. decodeString copies str and str2 into
 * two working arrays, XORs c into the first char of one and adds i to the third char of the other.
 * It then walks str3, letting CharMixer.mix update both arrays at each position before it XORs the
 * input char with one working char and the static keys.
 */
package com.dralatec.traceback.events;

import com.hyprmx.android.sdk.utility.HyprMXProperties;

public final class HyprMxSdkRef implements AdapterInfo {

    private static int callCounter = 0;

    private static int callState = 1;

    /**
     * When XORed into a char expression, the whole result becomes a long, and the later cast to
     * char keeps only its low 16 bits.
     */
    private static long xorKeyLong = 2547670871877599172L;

    private static char xorKeyChar = 0;

    private static int xorKeyInt = 0;

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final String getName() {
        int i = callCounter + 59;
        callState = i % 128;
        String name = decodeString("", "", '\0', -774707675, "").intern();
        if (i % 2 == 0) {
            // always throws ArithmeticException
            int trap = 40 / 0;
        }
        int i2 = callCounter + 43;
        callState = i2 % 128;
        return name;
    }

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final Class getSdkClass() {
        int i = callCounter + 103;
        callState = i % 128;
        if (i % 2 == 0) {
            // always throws ArithmeticException
            int trap = 44 / 0;
        }
        return HyprMXProperties.class;
    }

    private static String decodeString(String str, String str2, char c, int i, String str3) {
        int i2 = callCounter + 49;
        callState = i2 % 128;
        char[] cArr = str3 != null ? str3.toCharArray() : null;
        char[] charArray = str2 != null ? str2.toCharArray() : null;
        char[] charArray2 = str != null ? str.toCharArray() : null;
        // The working arrays must reach index 3 in the first and index 2 in the second, or the
        // indexing below throws.
        char[] cArr2 = (char[]) charArray2.clone();
        char[] cArr3 = (char[]) charArray.clone();
        cArr2[0] = (char) (c ^ cArr2[0]);
        cArr3[2] = (char) (cArr3[2] + i);
        // The output has exactly as many chars as str3.
        char[] cArr4 = new char[cArr.length];
        int i3 = 0;
        while (i3 < cArr.length) {
            int i4 = callState + 57;
            callCounter = i4 % 128;
            CharMixer.mix(cArr2, cArr3, i3);
            // The position (i3 + 3) % 4 cycles through 3, 0, 1, 2, so only the first four working
            // chars feed the output.
            cArr4[i3] = (char) (cArr[i3] ^ cArr2[(i3 + 3) % 4] ^ xorKeyLong ^ xorKeyInt ^ xorKeyChar);
            i3++;
            int i5 = callCounter + 37;
            callState = i5 % 128;
        }
        return new String(cArr4);
    }
}
