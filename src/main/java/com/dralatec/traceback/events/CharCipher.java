package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class CharCipher {

    static char[] apply(long a, char[] b) {
        throw new UnsupportedOperationException();
    }

    static char[] decode(long a, char[] b) {
        throw new UnsupportedOperationException();
    }

    static char[] decrypt(long a, char[] b) {
        throw new UnsupportedOperationException();
    }

    static char[] expand(long a, char[] b) {
        throw new UnsupportedOperationException();
    }

    static char[] transform(long a, char[] b) {
        throw new UnsupportedOperationException();
    }
}
