/*
 * An overlay layout placed inside view groups to watch touches without consuming them.
 * onInterceptTouchEvent rounds the raw screen coordinates, takes wall-clock and elapsed-realtime
 * timestamps, stores the resulting KeyParams as the tracker's last touch and then notifies the
 * tracker. It always returns the superclass result, so events still reach the children as before.
 * Any failure is reported through ErrorReporter instead of breaking dispatch.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * This overlay tracks {@link MotionEvent}s.
 *
 */
final class TouchOverlay extends RelativeLayout {

    private static short[] shortTable;

    private static byte[] byteTable = {};

    private static int charBase = -1308128709;

    private static int lengthBase = 75;

    private static int tableBase = 1186375680;

    private TouchTracker monitor;

    TouchOverlay(TouchTracker monitor, Context context) {
        super(context);

        this.monitor = monitor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            KeyParams touch = new KeyParams(Math.round(event.getRawX()),
                    Math.round(event.getRawY()), TracebackUtils.currentTimeMillis(),
                    TracebackUtils.elapsedRealtime());

            // The touch is stored before notifying, so getLastTouch already returns this event
            // while notifyTouch runs.
            this.monitor.setLastTouch(touch);

            this.monitor.notifyTouch(touch);
        } catch (Throwable t) {
            ErrorReporter.logError(decode(-42, 1308128792, (short) -125, (byte) 0, -1186375680).intern(),
                    decode(-45, 1308128778, (short) 25, (byte) 0, -1186375648).intern(), t, false);
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(int lengthOffset, int charOffset, short delta, byte mask, int index) {
        StringBuilder builder = new StringBuilder();
        // The length is lengthBase plus an offset. A result of -1 means the real length is read
        // from whichever table exists, and the character walk then starts one slot further on. The
        // first char is charBase plus charOffset. Each later char is the previous char plus a
        // table entry, adjusted by delta and xored with mask, with the table read backwards from
        // position.
        int length = lengthBase + lengthOffset;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (byteTable != null) {
                length = (byte) (byteTable[tableBase + index] + lengthBase);
            } else {
                length = (short) (shortTable[tableBase + index] + lengthBase);
            }
        }
        if (length > 0) {
            int position = tableBase + (index + length - 2) + (lengthFromTable ? 1 : 0);
            char c = (char) (charBase + charOffset);
            builder.append(c);
            for (int i = 1; i < length; i++) {
                if (byteTable != null) {
                    c = (char) (((byte) (byteTable[position] + delta) ^ mask) + c);
                } else {
                    c = (char) (((short) (shortTable[position] + delta) ^ mask) + c);
                }
                builder.append(c);
                position--;
            }
        }
        return builder.toString();
    }
}
