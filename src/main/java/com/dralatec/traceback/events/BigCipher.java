package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class BigCipher {

    static void decrypt(char[] a, char b, char c, char d, char e) {
        throw new UnsupportedOperationException();
    }
}
