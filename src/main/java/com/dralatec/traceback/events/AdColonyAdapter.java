/*
 * Describes the AdColony SDK through AdapterInfo: getSdkClass returns its entry class, and getName
 * rebuilds a display name with decodeText on each call.
 */
package com.dralatec.traceback.events;

import com.adcolony.sdk.AdColony;

public final class AdColonyAdapter implements AdapterInfo {

    @Override
    public String getName() {
        return decodeText('\0', 0, 25).intern();
    }

    @Override
    public Class getSdkClass() {
        return AdColony.class;
    }

    /**
     * Each output char is the table entry at index plus position, XORed with key and with seed
     * times that position, then cut to a char.
     */
    private static java.lang.String decodeText(char key, int index, int length) {
        char[] tmp = new char[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = (char) (data[index + i] ^ (seed * i) ^ key);
        }
        return new String(tmp);
    }

    private static long seed = -524692214457230849l;
    private static char[] data = {};
}
