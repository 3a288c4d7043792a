/* Stand-in for the Base64 helper of the maker's storage library (see Keeva): standard Base64 on one line. */
package com.dralatec.keeva;

public final class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
