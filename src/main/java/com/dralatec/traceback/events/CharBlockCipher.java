package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on was removed from the first commit,
// so it supplies nothing.
final class CharBlockCipher {

    static void process(char[] a, int[] b, boolean c) {
        throw new UnsupportedOperationException();
    }
}
