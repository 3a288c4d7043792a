package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class CharPairCipher {

    static void transformPair(char[] a, char b, char c, char d, char e) {
        throw new UnsupportedOperationException();
    }
}
