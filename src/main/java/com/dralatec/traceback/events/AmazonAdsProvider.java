/*
 * Describes the Amazon ad SDK adapter: getSdkClass returns AdRegistration, and getName rebuilds
 * its name at run time. The name is first run through StringCipher with the static seed, then
 * through an XOR pass, and the result is interned.
 */
package com.dralatec.traceback.events;

import com.amazon.device.ads.AdRegistration;

public final class AmazonAdsProvider implements AdapterInfo {

    @Override
    public final String getName() {
        return decode("").intern();
    }

    @Override
    public final Class getSdkClass() {
        return AdRegistration.class;
    }

    private static long seed = 3292536452286252215L;

    @SuppressWarnings("ALL")
    private static String decode(String encoded) {
        char[] buffer = encoded  == null ? null : encoded.toCharArray();
        char[] decoded = StringCipher.decrypt(seed, buffer);
        // the first four chars act as the rolling key for the rest
        for (int i=4; i<decoded.length;++i) {
            // The cast to char keeps only the low 16 bits of the (i - 4) * seed product, so the
            // mask changes with each position.
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * seed);
        }
        // The four key chars are dropped from the result, so the name is four chars shorter than
        // the decrypted array.
        return new String(decoded, 4, decoded.length - 4);
    }
}
