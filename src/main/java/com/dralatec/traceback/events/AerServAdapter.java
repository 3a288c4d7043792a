/*
 * Supplies the AerServ SDK entry class and a name that decodeText rebuilds from packed ints
 * through BlockCipher, using the keys table.
 */
package com.dralatec.traceback.events;

import com.aerserv.sdk.AerServSdk;

public final class AerServAdapter implements AdapterInfo {

    @Override
    public String getName() {
        return decodeText(new int[]{}, 26).intern();
    }

    @Override
    public Class getSdkClass() {
        return AerServSdk.class;
    }

    /**
     * Each pair of ints holds four chars, high half first, so four ints give eight chars before
     * the text is cut to length. BlockCipher works on a clone of keys, so any change it makes
     * never reaches the static table.
     */
    private static String decodeText(int[] data, int length) {
        char[] block = new char[4];
        char[] text = new char[data.length << 1];
        int[] adata = keys.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.transform(block, adata, false);
            text[i << 1] = block[0];
            text[(i << 1) + 1] = block[1];
            text[(i << 1) + 2] = block[2];
            text[(i << 1) + 3] = block[3];
        }
        return new String(text, 0, length);
    }

    private static int[] keys= {};
}
