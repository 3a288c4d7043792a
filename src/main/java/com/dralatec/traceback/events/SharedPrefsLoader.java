/*
 * Returns one string stored in the app's SharedPreferences, read only after a class lookup
 * succeeds and cached in a static field. The class name, preferences file name, key and status
 * markers are all built at runtime by decode from a byte table that the static initializer fills.
 * The first call records the lookup's outcome in status, and every later call reuses it. The
 * counters flowState and flowStep are stepped modulo 128 on each call, and their parity chooses
 * which argument set getStoredValue passes to decode.
 */
package com.dralatec.traceback.events;

import android.content.Context;

public final class SharedPrefsLoader {
    /**
     * Signed byte table that decode walks backwards; it is filled by initTables.
     */
    private static byte[] encodedBytes;
    private static short[] encodedShorts;
    /**
     * Added to each index passed to decode, so the large negative indices used by callers land
     * inside the table.
     */
    private static int offset;
    private static int charBase;
    private static int lengthBase;
    /**
     * Every update takes the sum modulo 128, which keeps both counters between 0 and 127.
     */
    private static int flowState = 0;
    private static int flowStep = 1;
    /**
     * Cached return value. If the key is missing it stays null, so each later call reads the
     * preferences again.
     */
    private static String result;
    /**
     * Outcome of the class lookup, set at most once; the preferences are read only when it equals
     * the marker checked in getStoredValue.
     */
    private static String status;

    static {
        // The tables must be filled before any decode call, so this runs first in static
        // initialization.
        SharedPrefsLoader.initTables();
        SharedPrefsLoader.result = null;
        SharedPrefsLoader.status = null;
        final int step = SharedPrefsLoader.flowStep + 37;
        SharedPrefsLoader.flowState = step % 128;
        if (step % 2 != 0) {}
    }

    public static String getStoredValue(final Context context) {
        final int step = SharedPrefsLoader.flowStep + 73;
        SharedPrefsLoader.flowState = step % 128;
        if (step % 2 != 0) {}
        if (SharedPrefsLoader.result == null) {
            if (SharedPrefsLoader.status == null) {
                final int next = SharedPrefsLoader.flowState + 15;
                SharedPrefsLoader.flowStep = next % 128;
                final boolean odd = next % 2 != 0;
                try {
                    // An odd sum takes the default branch; an even sum takes case 1, which passes
                    // other length keys and sets add and mask to 1.
                    switch (odd ? 0 : 1) {
                        default: {
                            Class.forName(SharedPrefsLoader.decode(-116, -1924655605, (short) 0, (byte) 0, -231075748).intern());
                            SharedPrefsLoader.status = SharedPrefsLoader.decode(-116, -1924655588, (short) 0, (byte) 0, -231075723).intern();
                            break;
                        }
                        case 1: {
                            Class.forName(SharedPrefsLoader.decode(94, -1924655605, (short) 0, (byte) 0, -231075748).intern());
                            SharedPrefsLoader.status = SharedPrefsLoader.decode(31, -1924655588, (short) 1, (byte) 1, -231075723).intern();
                            break;
                        }
                    }
                }
                catch (Throwable t) {
                    // Any Throwable from Class.forName or decode lands here and stores a marker
                    // decoded from a different index.
                    SharedPrefsLoader.status = SharedPrefsLoader.decode(-116, -1924655602, (short) 0, (byte) 0, -231075719).intern();
                }
            }
            boolean matches = false;
            // The marker is decoded again on each call and compared by equals.
            switch (SharedPrefsLoader.status.equals(SharedPrefsLoader.decode(-116, -1924655588, (short) 0, (byte) 0, -231075723).intern()) ? 1 : 0) {
                default: {
                    matches = false;
                    break;
                }
                case 1: {
                    matches = true;
                    break;
                }
            }
            switch (matches ? 1 : 0) {
                case 1: {
                    // Mode 0 is Context.MODE_PRIVATE. The null default means a missing key yields
                    // null rather than an exception.
                    SharedPrefsLoader.result = context.getSharedPreferences(SharedPrefsLoader.decode(-116, -1924655607, (short) 0, (byte) 0, -231075714).intern(), 0).getString(SharedPrefsLoader.decode(-116, -1924655587, (short) 0, (byte) 0, -231075706).intern(), (String)null);
                    break;
                }
            }
        }
        String result = SharedPrefsLoader.result;
        final int last = SharedPrefsLoader.flowState + 103;
        SharedPrefsLoader.flowStep = last % 128;
        if (last % 2 == 0) {
            Object o = null;
            final int length = ((Object[])o).length;
        }
        return result;
    }

    static void initTables() {
        SharedPrefsLoader.encodedBytes = new byte[] {
            (byte)166, (byte)11, (byte)252, (byte)1, (byte)245, (byte)255, (byte)0, (byte)47, (byte)19, (byte)187, 
            (byte)15, (byte)3, (byte)51, (byte)194, (byte)11, (byte)252, (byte)1, (byte)245, (byte)255, (byte)0, 
            (byte)15, (byte)51, (byte)193, (byte)254, (byte)12, (byte)145, (byte)240, (byte)3, (byte)254, (byte)146, 
            (byte)242, (byte)7, (byte)11, (byte)251, (byte)149, (byte)11, (byte)252, (byte)1, (byte)245, (byte)255, 
            (byte)0, (byte)15, (byte)145, (byte)251, (byte)244, (byte)0
        };
        SharedPrefsLoader.charBase = 1924655704;
        SharedPrefsLoader.lengthBase = 115;
        SharedPrefsLoader.offset = 231075748;
    }

    // Decodes a string from the encoded table, reading it backwards from the given index.
    private static String decode(int lengthKey, int charKey, short add, byte mask, int index) {
        final StringBuilder sb = new StringBuilder();
        // For example, lengthKey -116 plus lengthBase 115 gives -1, which means the length is read
        // from the table; lengthKey 94 gives an explicit length of 209.
        int length = lengthKey + SharedPrefsLoader.lengthBase;
        final boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (SharedPrefsLoader.encodedBytes != null) {
                final int step = SharedPrefsLoader.flowStep + 19;
                SharedPrefsLoader.flowState = step % 128;
                if (step % 2 != 0) {}
                // The byte plus lengthBase is cast back to byte, so the length wraps into
                // -128..127, and a result of zero or less yields an empty string.
                length = (byte) (SharedPrefsLoader.encodedBytes[SharedPrefsLoader.offset + index] + SharedPrefsLoader.lengthBase);
            }
            else {
                length = (short) (SharedPrefsLoader.encodedShorts[SharedPrefsLoader.offset + index] + SharedPrefsLoader.lengthBase);
            }
        }
        if (length > 0) {
            // Reading starts near the far end of the run and moves toward index as position
            // decreases.
            final int start = SharedPrefsLoader.offset + (index + length - 2);
            int skip;
            if (lengthFromTable) {
                final int step = SharedPrefsLoader.flowState + 51;
                SharedPrefsLoader.flowStep = step % 128;
                // With a table-read length, the entry at offset + index holds the length itself,
                // so this shifts the start by one to keep the characters clear of it.
                skip = 1;
            }
            else {
                skip = 0;
            }
            int position = start + skip;
            // Only the first character comes straight from the keys. Each later one is the
            // previous character plus a decoded delta, so a single wrong byte corrupts every
            // character after it.
            char c = (char) (SharedPrefsLoader.charBase + charKey);
            sb.append(c);
            for (int i = 1; i < length; ++i) {
                final int step = SharedPrefsLoader.flowState + 63;
                SharedPrefsLoader.flowStep = step % 128;
                if (SharedPrefsLoader.encodedBytes != null) {
                    // The byte plus add is cast to byte, which wraps it into -128..127 before the
                    // XOR with mask.
                    c = (char) (((byte) (SharedPrefsLoader.encodedBytes[position] + add) ^ mask) + c);
                    final int next = SharedPrefsLoader.flowStep + 61;
                    SharedPrefsLoader.flowState = next % 128;
                }
                else {
                    c = (char) (((short) (SharedPrefsLoader.encodedShorts[position] + add) ^ mask) + c);
                }
                sb.append(c);
                position--;
            }
        }
        return sb.toString();
    }
}
