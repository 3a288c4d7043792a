/*
 * Initializes one accepted connector on the connector handler, where ConnectorInitTask posts it,
 * and records the outcome in that task's shared ConnectorState. On success the step becomes
 * INITIALIZED. On a throwable, the connector's status JSON in the manager gets a false flag, the
 * result becomes INITIALIZATION_FAILED, and the error is reported and logged.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

final class ConnectorStartRunnable extends SafeRunnable {
    private static short[] stringShorts;
    private static byte[] stringBytes = {};
    private static int charBase = 1302921002;
    private static int lengthBase = 121;
    private static int indexBase = 1568945799;

    private ConnectorInitTask init;

    ConnectorStartRunnable(ConnectorInitTask init) {
        this.init = init;
    }

    @Override
    public void safeRun() {
        this.init.connector.initialize();
        // The step is set only after initialize returns, so a connector that throws never reaches
        // INITIALIZED.
        this.init.state.setStep(ConnectorStep.INITIALIZED);

        LogUtils.LogDebug(decode(-122, -1302920919, (short) 0, (byte) 0, -1568945799).intern(),
                this.init.connector.getConnectorDisplayName()
                + decode(-122, -1302920970, (short) 0, (byte) 0, -1568945776).intern());

    }

    @Override
    public void onThrowableCaught(Throwable throwable) {
        try {
            // Looks the JSON up by connector name; it is the same object ConnectorInitTask stored,
            // so the flag shows up in exportStatus.
            JSONObject json = this.init.loader.owner.getConnectorJson().get(this.init.connector.getConnectorName());
            json.put(decode(-122, -1302920897, (short) 0, (byte) 0, -1568945741).intern(), false);
        } catch (JSONException e) {
            LogUtils.LogError(decode(-122, -1302920919, (short) 0, (byte) 0, -1568945799).intern(),
                    decode(-122, -1302920933, (short) 0, (byte) 0, -1568945737).intern(), e);
        }

        // A JSON error from the flag write is only logged, so the result is still set here.
        this.init.state.setResult(ConnectorResult.INITIALIZATION_FAILED);
        ErrorReporter.logWithLine(decode(-122, -1302920919, (short) 0, (byte) 0, -1568945799).intern(),

                decode(-122, -1302920933, (short) 0, (byte) 0, -1568945693).intern()
                + this.init.connector.getConnectorDisplayName()
                + decode(-122, -1302920970, (short) 0, (byte) 0, -1568945674).intern(),

                throwable, true, true);

        LogUtils.ExtLogError(decode(-122, -1302920919, (short) 0, (byte) 0, -1568945799).intern(),
                decode(-122, -1302920937, (short) 0, (byte) 0, -1568945664).intern()
                + this.init.connector.getConnectorDisplayName() +
                decode(-122, -1302920970, (short) 0, (byte) 0, -1568945620).intern());
    }

    // Decodes a string stored in stringBytes (or stringShorts), walking backwards from its end
    private static String decode(int lengthOffset, int firstChar, short delta, byte mask, int start) {
        // Every call here passes -122, which with lengthBase 121 gives -1, so the length is always
        // read from the array. The start arguments offset indexBase to pick the position; for
        // example, -1568945776 plus 1568945799 gives position 23.
        StringBuilder builder = new StringBuilder();
        int length = lengthOffset + lengthBase;
        boolean lengthStored = length == -1;
        if (lengthStored) {
            if (stringBytes != null) {
                length = (byte) (stringBytes[indexBase + start] + lengthBase);
            } else {
                length = (short) (stringShorts[indexBase + start] + lengthBase);
            }
        }
        // Elements after the length slot are read from the end back toward it, and each one is
        // added to the previous char.
        if (length > 0) {
            int index = indexBase + (start + length - 2) + (lengthStored ? 1 : 0);
            char current = (char) (charBase + firstChar);
            builder.append(current);
            for (int i = 1; i < length; i++) {
                if (stringBytes != null) {
                    current = (char) (((byte) (stringBytes[index] + delta) ^ mask) + current);
                } else {
                    current = (char) (((short) (stringShorts[index] + delta) ^ mask) + current);
                }
                index--;
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
