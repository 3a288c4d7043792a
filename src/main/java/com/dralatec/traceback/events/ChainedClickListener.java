/*
 * Wraps two click listeners so that one view click reaches both. The primary listener runs first
 * inside a try block, and any Exception it throws is passed to ErrorReporter.logError together
 * with two strings built by decodeString. The secondary listener then runs, if set, without that
 * protection. The static counters flowCounterA and flowCounterB stay in the range 0..127 and are
 * shared by onClick, decodeString and every instance; their parity picks which switch branch runs.
 */
package com.dralatec.traceback.events;

import android.view.View;

public final class ChainedClickListener implements View.OnClickListener {
    private android.view.View.OnClickListener primaryListener;
    private android.view.View.OnClickListener secondaryListener;

    /**
     * Arguments arrive secondary first and primary second, the reverse of the order in which
     * onClick calls them.
     */
    public ChainedClickListener(
            android.view.View.OnClickListener secondaryListener,
            android.view.View.OnClickListener primaryListener) {
        this.secondaryListener = secondaryListener;
        this.primaryListener = primaryListener;
    }

    @Override
    public final void onClick(View view) {
        // The counter parity picks the branch, and each branch calls primaryListener. A null
        // primaryListener raises a NullPointerException here, and the catch below turns it into a
        // logged error.
        int flowA = flowCounterA;
        flowCounterB = (flowA + 55) % 128;
        int flagA;
        if (((flowA + 55) % 2) == 0) flagA = 53;
        else flagA = 55;
        try {
            switch (flagA) {
                case 55:
                    primaryListener.onClick(view);
                    break;
                default:
                    primaryListener.onClick(view);
                    // always throws NullPointerException, which is reported below
                    ((ChainedClickListener) null).superHashCode();
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(-35, -1167259061, (short) 0, (byte) 70, -1811787018).intern(), decodeString(-38, -1167259075, (short) 0, (byte) -124, -1811786988).intern(), e, false);
        }
        // The secondary listener is null-checked but sits outside the try block, so any exception
        // it throws reaches the caller of onClick.
        if (secondaryListener != null) {
            int flowB = flowCounterB + 5;
            flowCounterA = flowB % 128;
            int flagB;
            if ((flowB % 2) != 0) flagB = 1;
            else flagB = 0;
            switch (flagB) {
                default:
                    secondaryListener.onClick(view);
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable th) {
                        throw th;
                    }
                    break;
                case 0:
                    secondaryListener.onClick(view);
                    break;
            }
            int flowCounterA2 = flowCounterA;
            flowCounterB = (flowCounterA2 + 39) % 128;
            if (((flowCounterA2 + 39) % 2) == 0) return;
        }
    }

    /**
     * decodeString reads these tables. It uses byteTable whenever byteTable is non-null and turns
     * to shortTable only otherwise.
     */
    private static byte byteTable[] = {};

    private static short shortTable[];

    /**
     * Added to keyOrOffset to give the string length, and added to a table entry when the length
     * is read from a table.
     */
    private static int offset = 66;

    private static int keyValue = 1167259144;

    private static int baseIndex = 1811787018;

    private static int flowCounterA = 0;

    private static int flowCounterB = 1;

    // Decodes an obfuscated string from the lookup tables.
    private static String decodeString(
            int keyOrOffset,
            int codeOrLength,
            short keyOrShift,
            byte maskOrRotate,
            int index) {
        StringBuilder strBuilder = new StringBuilder();
        // The length is offset + keyOrOffset. A sum of exactly -1 (for example keyOrOffset -67
        // with offset 66) means the length is instead stored in the table at baseIndex + index.
        int lengthFinal = offset + keyOrOffset;
        boolean flag = lengthFinal == -1;
        if (flag) {
            int flowA = flowCounterA + 121;
            flowCounterB = flowA % 128;
        }

        if (flag) {
            int flowB = flowCounterB + 123;
            flowCounterA = flowB % 128;
            // the length is read from the table
            if (byteTable != null) lengthFinal = (byte) (byteTable[baseIndex + index] + offset);
            else lengthFinal = (short) (shortTable[baseIndex + index] + offset);
        }

        if (lengthFinal > 0) {
            // Entries are read backwards. For a length L that was not read from a table, the loop
            // uses entries from baseIndex + index + L - 2 down to baseIndex + index, so L = 3
            // reads index + 1 and then index. When the length came from a table, the window moves
            // up by one, which skips the length entry itself.
            int tableIndex = baseIndex + (index + lengthFinal - 2) + (flag ? 1 : 0);
            // The first char comes from keyValue + codeOrLength alone. Each later char is the
            // previous char plus the masked table entry, so every char depends on all the chars
            // before it.
            char c = (char) (keyValue + codeOrLength);
            strBuilder.append(c);
            int charIdx = 1;
            while (charIdx < lengthFinal) {
                int nextIndex;
                if (byteTable != null) {
                    int flowC = flowCounterB + 101;
                    flowCounterA = flowC % 128;
                    if ((flowC % 2) != 0) {
                        nextIndex = tableIndex + 61;
                        c >>>= (byte) (byteTable[tableIndex] >>> keyOrShift) | maskOrRotate;
                    } else {
                        nextIndex = tableIndex - 1;
                        c = (char) (((byte) (byteTable[tableIndex] + keyOrShift) ^ maskOrRotate) + c);
                    }
                } else {
                    nextIndex = tableIndex - 1;
                    c = (char) (((short) (shortTable[tableIndex] + keyOrShift) ^ maskOrRotate) + c);
                }
                strBuilder.append(c);
                charIdx++;
                tableIndex = nextIndex;
            }
        }
        return strBuilder.toString();
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
