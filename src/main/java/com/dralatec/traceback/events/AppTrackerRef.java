/*
 * Implements AdapterInfo for the AppTracker SDK: getSdkClass returns the AppTracker class object,
 * and getName builds its name at run time through decodeString and interns it. decodeString takes
 * four ints from iArr (start, length, subtract amount, rotation), copies that slice of charTable,
 * then optionally rebuilds each char from a flag byte, rotates, reverses when z is set, and
 * subtracts. The static callCounter and callState fields are stepped modulo 128 as methods run,
 * and their parity picks a branch in getName and decodeString.
 */
package com.dralatec.traceback.events;

import com.apptracker.android.track.AppTracker;

public final class AppTrackerRef implements AdapterInfo {

    /**
     * Each update adds a constant to one of the two counters and stores the sum modulo 128 in the
     * other, so both stay in 0 to 127.
     */
    private static int callCounter = 0;

    private static int callState = 1;

    /**
     * decodeString reads a slice of this array starting at iArr[0] with length iArr[1].
     */
    private static char[] charTable = {};

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final String getName() {
        String decodeString;
        // The parity of the sum picks z; with callCounter at 0 the sum is 109, which is odd, so
        // the reversing step runs.
        int i = callCounter + 109;
        callState = i % 128;
        if (i % 2 != 0) {
            decodeString = decodeString(new int[]{}, "", true);
        } else {
            decodeString = decodeString(new int[]{}, "", false);
        }
        // intern makes repeated calls return the same String instance.
        return decodeString.intern();
    }

    @Override // com.dralatec.traceback.events.AdapterInfo
    public final Class getSdkClass() {
        int i = callCounter + 115;
        callState = i % 128;
        Class<AppTracker> cls = AppTracker.class;
        int i2 = callState + 101;
        callCounter = i2 % 128;
        return cls;
    }

    private static String decodeString(int[] iArr, String str, boolean z) {
        try {
            byte[] bArr;
            if (str != null) {
                int i = callState + 89;
                callCounter = i % 128;
                // getBytes(String) names a charset and declares a checked
                // UnsupportedEncodingException; the catch below passes any such failure on through
                // sneakyThrow.
                bArr = str.getBytes("");
            } else {
                bArr = null;
            }
            int i2 = iArr[0];
            int i3 = iArr[1];
            int i4 = iArr[2];
            int i5 = iArr[3];
            char[] cArr2 = charTable;
            char[] cArr3 = new char[i3];
            // This throws if start plus length runs past the end of charTable.
            System.arraycopy(cArr2, i2, cArr3, 0, i3);
            if (bArr != null) {
                char[] cArr4 = new char[i3];
                char c = 0;
                int i6 = 0;
                while (i6 < i3) {
                    // Each output char is the source char doubled, plus one when its flag byte is
                    // 1, minus the previous output char c; for example 'A' (65) with flag 0 and c
                    // at 0 gives 130.
                    if (bArr[i6] == 1) {
                        int i7 = callState + 85;
                        callCounter = i7 % 128;
                        if (i7 % 2 != 0) {
                            cArr4[i6] = (char) ((cArr3[i6] % 1 << 1) / c);
                        } else {
                            cArr4[i6] = (char) ((cArr3[i6] << 1) + 1 - c);
                        }
                    } else {
                        cArr4[i6] = (char) ((cArr3[i6] << 1) - c);
                    }
                    c = cArr4[i6];
                    i6++;
                }
                cArr3 = cArr4;
            }
            // This rotates left by i5; for example "abcde" with i5 = 2 becomes "cdeab", because
            // the first two chars move to the end and the other three shift to the front.
            if (i5 > 0) {
                char[] cArr5 = new char[i3];
                System.arraycopy(cArr3, 0, cArr5, 0, i3);
                System.arraycopy(cArr5, 0, cArr3, i3 - i5, i5);
                System.arraycopy(cArr5, i5, cArr3, 0, i3 - i5);
                int i9 = callState + 23;
                callCounter = i9 % 128;
            }
            if (z) {
                char[] cArr7 = new char[i3];
                for (int i10 = 0; i10 < i3; i10++) {
                    cArr7[i10] = cArr3[i3 - i10 - 1];
                    int i11 = callState + 51;
                    callCounter = i11 % 128;
                }
                cArr3 = cArr7;
            }
            // i4 is iArr[2], so every char is lowered by the same amount that is tested here.
            if (i4 > 0) {
                for (int i12 = 0; i12 < i3; i12++) {
                    int i13 = callState + 109;
                    callCounter = i13 % 128;
                    cArr3[i12] = (char) (cArr3[i12] - iArr[2]);
                }
            }
            return new String(cArr3);
        } catch (Throwable th) {
            // sneakyThrow lets a checked exception escape without this method declaring it.
            throw sneakyThrow(th);
        }
    }

    // Rethrows the given throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
