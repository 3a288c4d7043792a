/*
 * Logs the app-count JSON from AppListCallback as an event under a decoded name; EventTracker uses
 * it for startSession, onBackground and, through onBackground, the uncaught-exception path.
 */
package com.dralatec.traceback.events;

import org.json.JSONObject;

final class StartCallback implements EventTracker.Acceptor {

    // Encoded string tables and offsets read by decode()
    private static short[] shortTable;
    private static byte[] byteTable = {};
    private static int charBase = 1993042827;
    private static int lengthOffset = 66;
    private static int tableBase = -1535815322;

    private EventTracker tracker;

    StartCallback(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void accept(JSONObject json) {
        this.tracker.logEvent(decode(-1993042711, (byte) 18, -67, (short) 102, 1535815322).intern(), json);
    }

    /**
     * Count is lengthOffset + lengthDelta, here 66 - 67 = -1, so the length comes from the table
     * entry at tableBase + index, which here is entry 0.
     */
    private static String decode(int base, byte mask, int lengthDelta, short shift, int index) {
        StringBuilder builder = new StringBuilder();
        int count = lengthOffset + lengthDelta;
        boolean fromTable = count == -1;
        if (fromTable) {
            // the length is stored in the table itself
            if (byteTable != null) {
                count = (byte) (byteTable[tableBase + index] + lengthOffset);
            } else {
                count = (short) (shortTable[tableBase + index] + lengthOffset);
            }
        }
        if (count > 0) {
            // Reading starts at the entry for the last char and walks backwards; when the length
            // came from the table, positions are one further on to skip that entry.
            int position = tableBase + (index + count - 2) + (fromTable ? 1 : 0);
            char current = (char) (charBase + base);
            builder.append(current);
            for (int i = 1; i < count; i++) {
                if (byteTable != null) {
                    // Each step adds the sign-extended, shifted and masked table value to the
                    // previous char, so every char depends on all chars before it.
                    current += (byte) (byteTable[position] + shift) ^ mask;
                } else {
                    current += (short) (shortTable[position] + shift) ^ mask;
                }
                position--;
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
