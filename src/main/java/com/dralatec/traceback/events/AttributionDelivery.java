/*
 * Hands a fetched Adjust attribution to the listener as three values: a string literal built by
 * decodeString, the attribution's fields as a name-to-value map, and the Adjust device id.
 * AttributionCheck and the fetcher's retry runnable post it to the main thread.
 */
package com.dralatec.traceback.events;

import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.SafeRunnable;

final class AttributionDelivery extends SafeRunnable {
    private AttributionFetcher owner;
    private AttributionListener2 listener;
    private AdjustAttribution attribution;

    AttributionDelivery(AttributionFetcher owner, AttributionListener2 listener, AdjustAttribution attribution) {
        this.owner = owner;
        this.listener = listener;
        this.attribution = attribution;
    }

    public final void safeRun() throws Exception {
        // toFieldMap keeps only non-null String fields of the attribution, and getAdid returns
        // null when the SDK call throws.
        this.listener.onAttribution(decodeString("").intern(), AttributionFetcher.toFieldMap(this.attribution), AttributionFetcher.getAdid());
    }
    private static char keyA = '\u0a83', keyB = '\ue3ed', keyC = '\uc5d4', keyD = '\u723f';

    // Decodes an obfuscated literal two chars at a time; the first decoded char holds the length.
    private static String decodeString(String input) {
        char[] inputArray = input.toCharArray();
        char[] output = new char[inputArray.length];
        char[] chars = new char[2];

        // Input is consumed in pairs, so the loop expects an even number of chars; each pair is
        // transformed together, not one char at a time.
        for (int i = 0; i < inputArray.length; i += 2) {
            chars[0] = inputArray[i];
            chars[1] = inputArray[i + 1];
            PairCipher.transform(chars, keyD, keyB, keyC, keyA);
            output[i] = chars[0];
            output[i + 1] = chars[1];
        }

        // The first decoded char is a count, and the result is the count chars that follow it, so
        // the input must decode to at least count + 1 chars.
        final char length = output[0];
        return new String(output, 1, length);
    }
}
