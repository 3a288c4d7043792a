package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class GridCipher {

    static int columnOf(char a, char b) {
        throw new UnsupportedOperationException();
    }

    static int indexOf(int a, int b, char c) {
        throw new UnsupportedOperationException();
    }

    static int rowOf(char a, char b) {
        throw new UnsupportedOperationException();
    }

    static int shift(int a, char b) {
        throw new UnsupportedOperationException();
    }
}
