/*
 * Finishes one attribution report after the store lookup started in AnalyticsTracker.initialize.
 * It compares the stored hash with the current one, and if they differ it saves the new hash under
 * the event-name key and then logs the payload through the tracker's queue. The constructor only
 * captures the values needed for that single comparison.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

import java.util.Map;

final class TrackingCallback implements AsyncKeyValueStore.StringCallback {


    // Public Methods

    @Override
    public final void onString(String storedHash) {
        // only report when the stored hash differs from the current one
        if (TextUtils.isEmpty(storedHash) || !storedHash.equals(hexPayload)) {
            // The new hash is saved before the event is logged, so a later identical result is
            // skipped even if this log call fails.
            this.tracker.store.putAsync(decryptString(127, null, null, "").intern() + this.eventName, this.hexPayload);
            this.tracker.queue.logEvent(decryptString(127, null, null, "").intern(), AnalyticsTracker.buildPayload(this.eventName, this.payload, this.campaignId));
        }
    }


    // Constructors

    TrackingCallback(AnalyticsTracker tracker, String hexPayload, String eventName, Map payload, String campaignId) {
        // One instance serves one lookup; every field is set here and only read afterwards.
        this.tracker = tracker;

        this.hexPayload = hexPayload;
        this.eventName = eventName;
        this.payload = payload;
        this.campaignId = campaignId;
    }


    // Static Fields

    private static int guess = 26;

    private static char[] passphrase = {};

    private static boolean useCharInput = true;

    private static boolean useByteInput = true;


    // Fields

    private AnalyticsTracker tracker;

    /**
     * Hex string of the parameter map's hashCode, compared with the stored value and saved in its
     * place.
     */
    private String hexPayload;

    private String eventName;

    private Map payload;

    private String campaignId;


    // Private Static Methods

    // Decodes an obfuscated string constant from bytes, chars or code points, read in reverse.
    private static String decryptString(int puzzle, String secret, int[] pass, String cipher) {
        byte[] byteKey;
        try {
            byteKey = (cipher != null) ? cipher.getBytes("") : null;
        } catch (Throwable fault) {
            throw rethrowUnchecked(fault);
        }

        char[] key = (secret != null) ? secret.toCharArray() : null;
        char[] keyRing = passphrase;
        int vendingPad = guess;
        String result;

        // The static flags pick the input form; with useByteInput true, the byte branch is the one
        // taken.
        if (useByteInput) {
            int length = byteKey.length;
            char[] owner = new char[length];
            for (int iter = 0; iter < length; iter++) {
                // Bytes are read from last to first and offset by puzzle before the table lookup;
                // for example, byte 3 with puzzle 127 reads keyRing[130], then subtracts guess
                // (26).
                owner[iter] = (char) (keyRing[byteKey[length - 1 - iter] + puzzle] - vendingPad);
            }
            result = new String(owner);
        } else if (useCharInput) {
            int length = key.length;
            char[] owner = new char[length];
            for (int iter = 0; iter < length; iter++) {
                owner[iter] = (char) (keyRing[key[length - 1 - iter] - puzzle] - vendingPad);
            }
            result = new String(owner);
        } else {
            int length = pass.length;
            char[] owner = new char[length];
            for (int iter = 0; iter < length; iter++) {
                owner[iter] = (char) (keyRing[pass[length - 1 - iter] - puzzle] - vendingPad);
            }
            result = new String(owner);
        }

        return result;
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The RuntimeException return type is never produced; it lets callers write throw so the
        // compiler treats that branch as ending, while the original throwable propagates
        // unchanged.
        throw (T) thrown;
    }

}
