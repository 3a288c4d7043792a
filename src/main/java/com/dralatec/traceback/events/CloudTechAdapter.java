package com.dralatec.traceback.events;

import com.cloudtech.ads.core.CTService;

public final class CloudTechAdapter implements AdapterInfo {

    private static final long xorKey = 6203725817332408421L;

    @Override
    public String getName() {
        return (decode( "")).intern();

    }

    @Override
    public Class getSdkClass() {
        return CTService.class;

    }

    // The first char is the seed; every following char is XORed with its index times the seed and the key.
    static private String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char seed = chars[0];
        char[] output = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            output[i - 1] = (char) (chars[i] ^ (i * seed) ^ xorKey);
        }
        return new String(output);
    }
}
