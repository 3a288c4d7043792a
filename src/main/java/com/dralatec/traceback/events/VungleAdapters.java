package com.dralatec.traceback.events;

import com.vungle.publisher.VunglePub;
import com.vungle.warren.Vungle;

import java.io.UnsupportedEncodingException;

/**
 * Adapters for the Vungle SDK classes.
 */
public final class VungleAdapters {

    /**
     * Adapter for the {@link VunglePub} SDK class.
     */
    public final static class VunglePubAdapter implements AdapterInfo {

        private static char fourthKey = '\u0007';
        private static char secondKey = '\u33b8';
        private static char thirdKey = '\u5d17';
        private static char firstKey = '\u2b46';

        @Override
        public String getName() {
            return decode("" ).intern();
        }

        @Override
        public Class getSdkClass() {
            return VunglePub.class;
        }

        // Decrypts the chars pairwise; the first decrypted char holds the length of the result.
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            char[] output = new char[chars.length];
            char[] pair = new char[2];
            int i = 0;
            while (i < chars.length) {
                pair[0] = chars[i];
                pair[1] = chars[i + 1];
                PairCipher.transform(pair, firstKey, secondKey, thirdKey, fourthKey);
                output[i] = pair[0];
                output[i + 1] = pair[1];
                i += 2;
            }

            return new String(output, 1, output[0]);
        }

    }


    /**
     * Adapter for the {@link Vungle} SDK class.
     */
    public final static class VungleWarrenAdapter implements AdapterInfo {

        private static final int offset = 34;
        private static final char[] charTable = {};
        private static final boolean useCharInput = true;
        private static final boolean useByteInput = true;

        @Override
        public String getName() {
            return (decode(127, null, null, "" )).intern();
        }

        @Override
        public Class getSdkClass() {
            return Vungle.class;

        }

        // Reads the input in reverse order and maps each value through the char table.
        private static String decode(int base, String charStr, int[] charArray, String byteStr) {
            byte[] byteArray;
            try {
                byteArray = (byteStr != null) ? byteStr.getBytes("") : null;
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
            char[] chars = (charStr != null) ? charStr.toCharArray() : null;
            char[] table = charTable;

            if (useByteInput) {
                char[] s = new char[byteArray.length];
                for (int p = 0; p < s.length; p++) {
                    s[p] = (char) (table[byteArray[byteArray.length - 1 - p] + base] - offset);
                }
                return new String(s);
            }

            String result;
            if (useCharInput) {
                char[] s = new char[chars.length];
                for (int p = 0; p < s.length; p++) {
                    s[p] = (char) (table[chars[chars.length - 1 - p] - base] - offset);
                }
                result = new String(s);
            } else {
                char[] s = new char[charArray.length];
                for (int p = 0; p < s.length; p++) {
                    s[p] = (char) (table[charArray[charArray.length - 1 - p] - base] - offset);
                }
                result = new String(s);
            }
            return result;
        }

        // Rethrows a checked exception without wrapping it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
}
