/*
 * Holds two AdapterInfo lookups for the two InneractiveAdManager classes, each with its own static
 * counter and seed. The legacy lookup decodes its name in pairs through PairCipher.mix, and a
 * length prefix says how many chars to keep. The newer lookup decodes with a shift, a rotation and
 * an optional reversal. Both intern the decoded name, and both return their class literal from
 * getSdkClass.
 */
package com.dralatec.traceback.events;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public final class InneractiveLookups {

    /** Resolves the ad manager class of the older Inneractive SDK. */
    public static final class InneractiveLegacyLookup implements AdapterInfo {

        // Counters whose parity selects the branch taken in each method.
        private static int counter = 0;
        private static int seed = 1;
        /**
         * The four 16-bit keys given to PairCipher.mix for every pair of chars.
         */
        private static char key0 = 4576, key1 = 30009, key2 = 20546, key3 = 59358;

        @Override public String getName() {
            int next = seed + 77;
            counter = next % 128;
            final String result = decrypt("").intern();
            if (next % 2 != 0) {
                ((InneractiveLegacyLookup) null).hashCodeOf();
            }
            next = seed + 97;
            counter = next % 128;
            return result;
        }

        @Override public Class getSdkClass() {
            int next = seed + 117;
            counter = next % 128;
            // This names the class by its full package, so it differs from the imported com.fyber
            // InneractiveAdManager that the sibling lookup returns.
            Class<com.inneractive.api.ads.sdk.InneractiveAdManager> result = com.inneractive.api.ads.sdk.InneractiveAdManager.class;
            next = seed + 113;
            counter = next % 128;
            if (next % 2 != 0) {
                int trap = 29 / 0;
            }
            return result;
        }

        /**
         * Works through text two chars at a time, so the input must have an even length or src[i +
         * 1] goes past its end. PairCipher.mix changes each pair in place using the four keys.
         */
        private static String decrypt(final String text) {
            int next = seed + 61;
            counter = next % 128;
            if (next % 2 != 0) {
                ((InneractiveLegacyLookup) null).hashCodeOf();
            }
            final char[] src = text != null ? text.toCharArray() : null;
            final char[] out = new char[src.length];
            final char[] pair = new char[2];
            next = counter + 91;
            seed = next % 128;
            for (int i = 0; i < src.length; i += 2) {
                pair[0] = src[i]; pair[1] = src[i + 1];
                PairCipher.mix(pair, key0, key1, key2, key3);
                out[i] = pair[0]; out[i + 1] = pair[1];
                int step = seed + 17;
                counter = step % 128;
            }
            // The first decoded char holds the string's length.
            final int length = out[0];
            return new String(out, 1, length);
        }

        private int hashCodeOf() {
            return super.hashCode();
        }
    }

    /** Resolves the ad manager class of the Fyber Inneractive SDK. */
    public static final class InneractiveSdkLookup implements AdapterInfo {

        // Counters whose parity selects the branch taken in each method.
        private static int counter = 0;
        private static int seed = 1;
        /**
         * Subtracted from every char after the offset is added in decrypt.
         */
        private static int key = 17;

        @Override public String getName() {
            int next = seed + 113;
            counter = next % 128;
            // Arguments: add 116 to each char, do not reverse, keep 55 chars, and rotate left by
            // 23.
            final String decrypted = decrypt(116,false,55,23,"");
            final String result = decrypted.intern();
            next = seed + 75;
            counter = next % 128;
            if (next % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
            return result;
        }

        @Override public Class getSdkClass() {
            int next = counter + 19;
            seed = next % 128;
            final Class<InneractiveAdManager> result = InneractiveAdManager.class;
            if (next % 2 == 0) {
                int trap = 69 / 0;
            }
            next = seed + 69;
            counter = next % 128;
            return result;
        }

        /**
         * packet must have at least length chars, and depth must lie between 0 and length. Each
         * char is shifted by offset - key in 16-bit arithmetic. For example, with offset 116 and
         * key 17, a char with value 65 becomes 164. The buffer is then rotated, and reversed when
         * flag is set.
         */
        private static String decrypt(final int offset, final boolean flag,
                                      final int length, final int depth, String packet) {
            int next = counter + 41;
            seed = next % 128;
            if (next % 2 == 0) {
                ((InneractiveSdkLookup) null).hashCodeOf();
            }
            final char[] chars;
            if (packet == null) {
                chars = null;
            } else {
                int step = seed + 77;
                counter = step % 128;
                chars = packet.toCharArray();
                if (step % 2 != 0) {
                    int trap = ((Object[]) null).length;
                }
            }
            final char[] buf = new char[length];
            for (int i = 0; i < length; i++) { buf[i] = (char) (chars[i] + offset); buf[i] -= key; }
            if (depth > 0) {
                // Rotate the buffer left by depth chars.
                final char[] tmp = new char[length];
                System.arraycopy(buf, 0, tmp, 0, length);
                // The first depth chars move to the end and the rest move to the front. For
                // example, "abcde" with depth 2 becomes "cdeab".
                System.arraycopy(tmp, 0, buf, length - depth, depth);
                System.arraycopy(tmp, depth, buf, 0, length - depth);
                int step = seed + 83;
                counter = step % 128;
            }
            final char[] result;
            if (flag) {
                final char[] rev = new char[length];
                for (int i = 0; i < length; /* increment in body */) {
                    // seed stays fixed within this loop, so every index takes the same branch.
                    int step = seed + 79;
                    counter = step % 128;
                    if (step % 2 != 0) { rev[i] = buf[(length >>> i) / 0]; i += 3; }
                    else { rev[i] = buf[length - i - 1]; i++; }
                }
                result = rev;
            } else {
                result = buf;
            }
            return new String(result);
        }

        private int hashCodeOf() {
            return super.hashCode();
        }
    }
}
