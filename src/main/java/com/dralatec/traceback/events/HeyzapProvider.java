/*
 * Describes the Heyzap ad SDK adapter: getSdkClass returns HeyzapAds, and getName rebuilds its
 * name at run time. The encoded string is decrypted two chars at a time with PairCipher under four
 * fixed char keys, and the result is interned.
 */
package com.dralatec.traceback.events;

import com.heyzap.sdk.ads.HeyzapAds;

public final class HeyzapProvider implements AdapterInfo {

    @Override
    public final String getName() {
        return decode("")
                .intern();
    }

    @Override
    public final Class getSdkClass() {
        return HeyzapAds.class;
    }

    private static char keyX = 23789, keyY = 42807, keyW = 45227, keyZ = 26925;

    @SuppressWarnings("ALL")
    private static String decode(String xsource) {
        char[] xlock = xsource != null ? xsource.toCharArray() : null;
        // The source must have an even length, because each pass reads xk + 1.
        char[] xsecret = new char[xlock.length];
        char[] keyChar = new char[2];
        for (int xk = 0; xk < xlock.length; xk += 2) {
            keyChar[0] = xlock[xk];
            keyChar[1] = xlock[xk + 1];
            // PairCipher.decrypt works in place on keyChar, and the same array is reused for every
            // pair; the keys are passed in Z, X, Y, W order.
            PairCipher.decrypt(keyChar, keyZ, keyX, keyY, keyW);
            xsecret[xk] = keyChar[0];
            xsecret[xk + 1] = keyChar[1];
        }
        // the first decoded char holds the length of the text
        return new String(xsecret, 1, (int) xsecret[0]);
    }
}
