package com.dralatec.traceback.events;

import com.openx.view.plugplay.sdk.OXSettings;

public final class OpenXAdapter implements AdapterInfo {

    private static final long xorKey = 4161655978434921055L;

    @Override
    public String getName() {
        return (decode("" )).intern();
    }

    @Override
    public Class getSdkClass() {
        return OXSettings.class;

    }

    // The first char is the seed; every following char is XORed with its index times the seed and the key.
    static private String decode(String encoded) {
        char[] chars = (encoded != null) ? encoded.toCharArray() : null;
        char seed = chars[0];
        char[] output = new char[chars.length - 1];
        int i = 1;

        while (i < chars.length) {
            output[i - 1] = (char) (chars[i] ^ i * seed ^ xorKey);
            i += 1;
        }

        return new String(output);
    }
}
