package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class KeyStream {

    static void advance(char[] a, char[] b, int c) {
        throw new UnsupportedOperationException();
    }
}
