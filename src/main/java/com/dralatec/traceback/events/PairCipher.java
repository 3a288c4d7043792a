package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class PairCipher {

    static void decipher(char[] a, char b, char c, char d, char e) {
        throw new UnsupportedOperationException();
    }

    static void decrypt(char[] a, char b, char c, char d, char e) {
        throw new UnsupportedOperationException();
    }

    static void mix(char[] a, char b, char c, char d, char e) {
        throw new UnsupportedOperationException();
    }

    static void transform(char[] a, char b, char c, char d, char e) {
        throw new UnsupportedOperationException();
    }

    static void transformPair(char[] a, char b, char c, char d, char e) {
        throw new UnsupportedOperationException();
    }
}
