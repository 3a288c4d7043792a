package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class LongKeyCipher {

    static char[] decrypt(long a, char[] b) {
        throw new UnsupportedOperationException();
    }
}
