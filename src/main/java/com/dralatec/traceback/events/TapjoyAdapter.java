/*
 * Names an ad SDK: getName decodes a string by reading its input from the last element back and
 * mapping each value through charTable, shifted by base and lowered by offset; getSdkClass returns
 * Tapjoy.class. Two static flags pick which of the three inputs is read.
 */
package com.dralatec.traceback.events;

import com.tapjoy.Tapjoy;

import java.io.UnsupportedEncodingException;

public final class TapjoyAdapter implements AdapterInfo {

    static private char[] charTable = {};
    static private int offset = 265;

    static private boolean seed_2 = true;

    static private boolean seed_3 = true;

    @Override
    public String getName() {
        return (decode(127, null, null, "" )).intern();

    }

    @Override
    public Class getSdkClass() {
        return Tapjoy.class;

    }

    // Reads the input in reverse order and maps each value through the char table.
    private static String decode(int base, String charStr, int[] charArray, String byteStr) {
        byte[] byteArray;
        try {
            byteArray = (byteStr != null) ? byteStr.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        char[] chars = (charStr != null) ? charStr.toCharArray() : null;
        char[] table = charTable;
        int rom = offset;

        // seed_2 is true, so the byte input is the path taken and the char and int paths below are
        // skipped.
        if (seed_2) {
            char[] dest1 = new char[byteArray.length];
            for (int i = 0; i < dest1.length; i++) {
                // Adding base 127 moves bytes from -127 up into indices 0 to 254, so byte -127
                // reads table[0] and gives table[0] minus 265.
                dest1[i] = (char) (table[byteArray[byteArray.length -1 - i] + base] - rom);
            }
            return new String(dest1);
        }

        if (seed_3) {
            char[] dest1 = new char[chars.length];
            for (int i = 0; i < dest1.length; i++) {
                dest1[i] = (char) (table[chars[chars.length - 1 - i] - base] - rom);
            }
            return new String(dest1);
        } else {
            char[] dest1 = new char[charArray.length];
            for (int i = 0; i < dest1.length; i++) {
                dest1[i] = (char) (table[charArray[charArray.length - 1 - i] - base] - rom);
            }
            return new String(dest1);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the checked exception escapes unchanged; the
        // return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
