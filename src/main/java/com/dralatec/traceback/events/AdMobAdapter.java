/*
 * Pairs the MobileAds class with a name that decodeText rebuilds on each getName call, interned so
 * repeated calls share one instance.
 */
package com.dralatec.traceback.events;

import com.google.android.gms.ads.MobileAds;

public final class AdMobAdapter implements AdapterInfo {

    @Override
    public String getName() {
        return decodeText("")
                .intern();

    }

    @Override
    public Class getSdkClass() {
        return MobileAds.class;

    }

    /**
     * The first four expanded chars serve only as a key: each later char is XORed with key char i
     * % 4 and with (i - 4) times seed, and those four are left out of the result.
     */
    private static java.lang.String decodeText(java.lang.String raw) {
        char[] buf = (raw != null ? raw.toCharArray() : null);
        buf = CharCipher.expand(seed, buf);
        for (int i = 4; i < buf.length; i++) {
            buf[i] = (char)(buf[i] ^ buf[i % 4] ^ (i - 4) * seed);
        }
        return new String(buf, 4, buf.length - 4);
    }

    private static long seed = 4814057558553212169L;
}
