/*
 * Implements AdapterInfo for the InMobi SDK: getSdkClass returns InMobiSdk.class, and getName
 * picks one of two decodeString calls by parity and interns the result. decodeString handles its
 * input two chars at a time. An equal pair has b subtracted from each char. An unequal pair is
 * located by row and column through CharMath, moved by a rule that depends on whether the two
 * chars share a column or a row, and read back from charTable.
 */
package com.dralatec.traceback.events;

import com.inmobi.sdk.InMobiSdk;

public final class InMobiSdkRef implements AdapterInfo {

    private static int callCounter = 0;

    private static int callState = 1;

    private static char xorKeyChar = 4;

    private static char[] charTable = {};

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final String getName() {
        int i = callCounter + 61;
        callState = i % 128;
        // With callCounter at 0 the sum is 61, which is odd, so the ternary yields '\b' (8), which
        // is not 22, and the call with length 24 and byte 110 runs.
        return (i % 2 != 0 ? '\b' : (char) 22) != 22 ? decodeString("", 24, (byte) 110).intern() : decodeString("", 46, (byte) 48).intern();
    }

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final Class getSdkClass() {
        Class cls;
        int i = callCounter + 107;
        callState = i % 128;
        if ((i % 2 != 0 ? '3' : 'Z') != 'Z') {
            cls = InMobiSdk.class;
        } else {
            cls = InMobiSdk.class;
            // always throws NullPointerException
            ((InMobiSdkRef) null).hashCode();
        }
        int i2 = callState + 27;
        callCounter = i2 % 128;
        if (i2 % 2 != 0) {
            // always throws NullPointerException
            ((InMobiSdkRef) null).hashCode();
        }
        return cls;
    }

    private static String decodeString(String str, int i, byte b) {
        char[] cArr;
        int i2 = callCounter + 113;
        callState = i2 % 128;
        if (i2 % 2 != 0) {
            cArr = str != null ? str.toCharArray() : null;
        } else {
            // always throws NullPointerException
            int length = ((Object[]) null).length;
            cArr = str != null ? str.toCharArray() : null;
        }
        char[] cArr2 = charTable;
        // This char is passed as the last argument of every CharMath call below.
        char c = xorKeyChar;
        // The output length is the count i, not the length of str, so str must hold at least i
        // chars.
        char[] cArr3 = new char[i];
        char c2 = 1;
        // For an odd count the last char is handled on its own by subtracting b, and i drops by
        // one so the pair loop sees an even count; for example, with i = 5, index 4 is done here
        // and the pairs are (0,1) and (2,3).
        if (!(i % 2 != 0)) {
            c2 = 0;
        }
        if (c2 != 0) {
            cArr3[i - 1] = (char) (cArr[i - 1] - b);
            i--;
        }
        if (i > 1) {
            int i3 = 0;
            while (i3 < i) {
                int i4 = i3 + 1;
                if (cArr[i3] == cArr[i4]) {
                    cArr3[i3] = (char) (cArr[i3] - b);
                    cArr3[i4] = (char) (cArr[i4] - b);
                } else {
                    int row = CharMath.row(cArr[i3], c);
                    int column = CharMath.column(cArr[i3], c);
                    int row2 = CharMath.row(cArr[i4], c);
                    int column2 = CharMath.column(cArr[i4], c);
                    // When the columns match, each char keeps its column while its row is passed
                    // through CharMath.wrap.
                    if (column == column2) {
                        int wrap = CharMath.wrap(row, c);
                        int wrap2 = CharMath.wrap(row2, c);
                        int index = CharMath.toIndex(wrap, column, c);
                        int index2 = CharMath.toIndex(wrap2, column2, c);
                        cArr3[i3] = cArr2[index];
                        cArr3[i4] = cArr2[index2];
                    } else if ((row == row2 ? 'G' : '\r') == '\r') {
                        int index3 = CharMath.toIndex(row, column2, c);
                        int index4 = CharMath.toIndex(row2, column, c);
                        cArr3[i3] = cArr2[index3];
                        cArr3[i4] = cArr2[index4];
                    } else {
                        int i5 = callCounter + 7;
                        callState = i5 % 128;
                        int wrap3 = CharMath.wrap(column, c);
                        int wrap4 = CharMath.wrap(column2, c);
                        int index5 = CharMath.toIndex(row, wrap3, c);
                        int index6 = CharMath.toIndex(row2, wrap4, c);
                        cArr3[i3] = cArr2[index5];
                        cArr3[i4] = cArr2[index6];
                    }
                }
                i3 += 2;
            }
        }
        return new String(cArr3);
    }
}
