package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class BlockCipher {

    static void process(char[] a, int[] b, boolean c) {
        throw new UnsupportedOperationException();
    }

    static void processBlock(char[] a, int[] b, boolean c) {
        throw new UnsupportedOperationException();
    }

    static void transform(char[] a, int[] b, boolean c) {
        throw new UnsupportedOperationException();
    }

    static void transformBlock(char[] a, int[] b, boolean c) {
        throw new UnsupportedOperationException();
    }
}
