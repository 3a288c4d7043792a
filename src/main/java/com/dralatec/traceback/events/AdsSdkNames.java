/*
 * Groups three AdapterInfo providers, each pairing a name rebuilt at run time from encoded data
 * with the SDK class it reports. Each provider keeps two static counters that every method
 * advances modulo 128, and the parity of the new value picks which branch runs, so behaviour
 * depends on how many calls came before. getName runs a private decoder and interns the result,
 * while getSdkClass returns a class literal. The decoders differ: block-cipher passes over int
 * pairs, a running character sum over a byte table, and a shift-rotate-reverse over a string.
 */
package com.dralatec.traceback.events;

import com.unity3d.ads2.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;

public final class AdsSdkNames {

    public static final class AdsNameProvider implements AdapterInfo {
        private static int counterA = 0;
        private static int counterB = 1;
        /**
         * Each decode clones this table, so whatever BlockCipher.processBlock does to its key
         * array never reaches the shared static copy.
         */
        private static int[] keyTable = new int[]{};

        @Override
        public final String getName() {
            // With counterA at 0, a is 103: counterB becomes 103, the odd value selects the
            // length-25 decode, and counterA then becomes (103 + 73) % 128 = 48 for the next call.
            int a = counterA + 103;
            counterB = a % 128;
            String result = (a % 2 != 0 ? decodeName(new int[]{}, 25) : decodeName(new int[]{}, 11)).intern();
            int b = counterB + 73;
            counterA = b % 128;
            return result;
        }

        @Override
        public final Class getSdkClass() {
            int a = counterA + 9;
            counterB = a % 128;
            if (a % 2 == 0) {
                // always throws ArithmeticException
                int failure = 92 / 0;
            }
            return UnityAds.class;
        }

        /**
         * Turns each pair of ints into four chars, passes them through BlockCipher.processBlock
         * with the flag false, and appends them. The output holds two chars per int, and length
         * must not exceed that size or the String constructor throws IndexOutOfBoundsException.
         */
        private static String decodeName(int[] encoded, int length) {
            int flag = (counterA + 21) % 128; counterB = flag;
            char[] buffer = flag % 2 == 0 ? new char[4] : new char[4];
            char[] output = flag % 2 != 0 ? new char[encoded.length << 1] : new char[encoded.length / 0];
            int[] keys = (int[]) keyTable.clone();
            counterA = (counterB + 113) % 128;
            for (int i = 0; i < encoded.length; i += 2) {
                // The high and low 16 bits of each int become two chars: for example 0x00410042
                // gives 'A' then 'B', since the cast keeps only the low 16 bits.
                buffer[0] = (char) (encoded[i] >>> 16);
                buffer[1] = (char) encoded[i];
                buffer[2] = (char) (encoded[i + 1] >>> 16);
                buffer[3] = (char) encoded[i + 1];
                BlockCipher.processBlock(buffer, keys, false);
                // The loop steps i by 2, so pair i fills output slots 2i to 2i+3; i = 2 writes
                // slots 4 to 7.
                output[i << 1] = buffer[0];
                output[(i << 1) + 1] = buffer[1];
                output[(i << 1) + 2] = buffer[2];
                output[(i << 1) + 3] = buffer[3];
            }
            return new String(output, 0, length);
        }
    }

    public static final class MonetizationNameProvider implements AdapterInfo {
        private static int counterA = 0;
        private static int counterB = 1;
        private static byte[] encodedBytes = new byte[]{};
        private static short[] encodedShorts;
        private static int keyA = 248921063;
        private static int offset = 112;
        private static int keyB = 70314835;

        @Override
        public final String getName() {
            int k = (counterB + 117) % 128;
            counterA = k;
            String result = decodeName(-61, -248920964, (short) -111, (byte) 0, -70314835).intern();
            int i = (counterA + 65) % 128;
            counterB = i;
            if (i % 2 == 0) {
                // always throws ArithmeticException
                int failure = 56 / 0;
            }
            return result;
        }

        @Override
        public final Class getSdkClass() {
            int k = (counterA + 121) % 128;
            counterB = k;
            if (k % 2 == 0) {
                // always throws ArithmeticException
                int failure = 84 / 0;
            }
            return UnityMonetization.class;
        }

        /**
         * Adds offset to len, and a result of -1 means the real length is read from the table. The
         * first char is keyA + baseChar cut to 16 bits, and each later char is built from the one
         * before it.
         */
        private static String decodeName(int len, int baseChar, short step, byte mask, int baseIndex) {
            StringBuilder sb = new StringBuilder();
            len += offset;
            boolean negative = len == -1;
            if (negative) {
                if (encodedBytes != null) {
                    int k = (counterB + 33) % 128;
                    counterA = k;
                    // getName passes baseIndex -70314835, so keyB + baseIndex points at slot 0.
                    len = (byte) (encodedBytes[keyB + baseIndex] + offset);
                } else {
                    len = (short) (encodedShorts[keyB + baseIndex] + offset);
                }
            }
            if (len > 0) {
                // Reads walk backwards from the end of the run. When the length came from the
                // table, its slot sits at the run's start, so the start index moves up by one.
                int currentIndex = baseIndex + len - 2 + keyB;
                if (negative) {
                    int k = (counterA + 69) % 128;
                    counterB = k;
                    currentIndex += 1;
                }
                char current = (char) (keyA + baseChar);
                sb.append(current);
                for (int j = 1; j < len; j++) {
                    int k = (counterB + 29) % 128;
                    counterA = k;
                    byte[] source = encodedBytes;
                    if (source != null) {
                        int m = counterA + 97;
                        counterB = m % 128;
                        if (m % 2 == 0) {
                            current = (char) (current >>> ((byte) (source[currentIndex] % step) | mask));
                            currentIndex = currentIndex + 78;
                        } else {
                            // Adds (byte + step) xor mask to the previous char. Because the sum
                            // carries forward, one changed byte alters every char after it.
                            current = (char) (current + (((byte) (source[currentIndex] + step)) ^ mask));
                            currentIndex--;
                        }
                    } else {
                        short[] shortSource = encodedShorts;
                        current = (char) (current + (((short) (shortSource[currentIndex] + step)) ^ mask));
                        currentIndex--;
                    }
                    sb.append(current);
                }
            }
            return sb.toString();
        }
    }

    public static final class LegacyAdsNameProvider implements AdapterInfo {
        private static int counterA = 0;
        private static int counterB = 1;
        private static int key = 119;

        @Override
        public final String getName() {
            int i = (counterB + 13) % 128;
            counterA = i;
            String result = decodeString(215, false, 24, 2, "").intern();
            int j = (counterA + 49) % 128;
            counterB = j;
            if (j % 2 == 0) {
                // always throws NullPointerException
                int length = ((Object[]) null).length;
            }
            return result;
        }

        @Override
        public final Class getSdkClass() {
            int i = (counterB + 79) % 128;
            counterA = i;
            if (i % 2 != 0) {
                // always throws NullPointerException
                ((LegacyAdsNameProvider) null).superHashCode();
            }
            // This is the class from the older com.unity3d.ads package, not the ads2 one reported
            // by AdsNameProvider.
            return com.unity3d.ads.UnityAds.class;
        }

        /**
         * Adds base and subtracts key from each of the first count chars of data, then rotates the
         * result left by shift and reverses it when flag is set. data must hold at least count
         * chars, and shift must lie between 0 and count.
         */
        private static String decodeString(int base, boolean flag, int count, int shift, String data) {
            char[] encoded;
            if (data != null) {
                int i = counterA + 103;
                counterB = i % 128;
                encoded = data.toCharArray();
                int j = counterA + 105;
                counterB = j % 128;
            } else {
                encoded = null;
            }
            char[] decoded = new char[count];
            for (int i = 0; i < count; i++) {
                char ch = encoded[i];
                ch = (char) (ch + base);
                ch = (char) (ch - key);
                decoded[i] = ch;
            }
            if (shift > 0) {
                int i = (counterA + 59) % 128;
                counterB = i;
                char[] temp = new char[count];
                System.arraycopy(decoded, 0, temp, 0, count);
                // The first shift chars move to the end and the rest slide to the front: "abcd"
                // with shift 1 becomes "bcda".
                System.arraycopy(temp, 0, decoded, count - shift, shift);
                System.arraycopy(temp, shift, decoded, 0, count - shift);
            }
            if (flag) {
                char[] reversed = new char[count];
                int i = (counterB + 5) % 128;
                counterA = i;
                for (int j = 0; j < count; j++) {
                    reversed[j] = decoded[count - j - 1];
                }
                return new String(reversed);
            }
            return new String(decoded);
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }
}
