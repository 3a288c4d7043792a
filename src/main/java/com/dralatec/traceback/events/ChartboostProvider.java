/*
 * Describes the Chartboost ad SDK adapter: getSdkClass returns the Chartboost class, and getName
 * rebuilds its name at run time. The name is unpacked from an int array in four-char blocks, each
 * block goes through BlockCipher with a copy of the table key, and the first 29 chars are
 * interned.
 */
package com.dralatec.traceback.events;

import com.chartboost.sdk.Chartboost;

public final class ChartboostProvider implements AdapterInfo {

    @Override
    public final String getName() {
        return decode(new int[]{}, 29).intern();
    }

    @Override
    public final Class getSdkClass() {
        return Chartboost.class;
    }

    private static int[] table = {};

    @SuppressWarnings("ALL")
    private static String decode(int[] xdata, int length) {
        char[] xblock = new char[4];
        char[] xoutput = new char[xdata.length << 1];
        // The clone keeps any change BlockCipher.process makes to the key local to this call.
        int[] xkey = table.clone();
        // each pair of ints holds one block of four chars
        for (int xi = 0; xi < xdata.length; xi += 2) {
            // The high and low 16 bits of each int become two chars. Because xi + 1 is read on
            // every pass, xdata must have an even length.
            xblock[0] = (char) (xdata[xi] >> 16);
            xblock[1] = (char) xdata[xi];
            xblock[2] = (char) (xdata[xi + 1] >> 16);
            xblock[3] = (char) xdata[xi + 1];
            BlockCipher.process(xblock, xkey, false);
            // The block from ints xi and xi + 1 goes to output index 2 * xi, so ints 2 and 3 fill
            // chars 4 to 7.
            xoutput[xi << 1] = xblock[0];
            xoutput[(xi << 1) + 1] = xblock[1];
            xoutput[(xi << 1) + 2] = xblock[2];
            xoutput[(xi << 1) + 3] = xblock[3];
        }
        // The length cuts off the padding in the last block, so it can be at most twice
        // xdata.length.
        return new String(xoutput, 0, length);
    }
}
