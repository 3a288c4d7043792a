/*
 * Names an ad SDK: getName unpacks int pairs into four-char blocks, runs each block through
 * BlockCipher.process with a copy of decodeTable, and trims the result; getSdkClass returns
 * MobFoxReport.class.
 */
package com.dralatec.traceback.events;

import com.mobfox.sdk.logging.MobFoxReport;

public final class MobFoxAdapter implements AdapterInfo {

    @Override
    public String getName() {
        return (decode(new int[]{ }, 35)).intern();

    }

    @Override
    public Class getSdkClass() {
        return MobFoxReport.class;
    }

    // Decrypts the data two ints (four chars) at a time and keeps the first `length` chars.
    private static String decode(int[] data, int length) {
        int index = 0;
        char[] block = new char[4], output = new char[data.length << 1];
        // Working on a clone keeps any change made through key out of the shared decodeTable.
        int[] key = decodeTable.clone();
        while (index < data.length) {

            // Each int carries two chars, high half first, so data needs an even length.
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            block[2] = (char) (data[index + 1] >> 16);
            block[3] = (char) data[index + 1];
            BlockCipher.process(block, key, false);
            output[index << 1] = block[0];
            output[(index << 1) + 1] = block[1];
            output[(index << 1) + 2] = block[2];
            output[(index << 1) + 3] = block[3];
            index += 2;

        }
        return new String(output, 0, length);

    }

    static private int[] decodeTable = new int[] { };
}
