/*
 * Declares only static methods that take ints and chars and return an int. Each method's only
 * statement throws UnsupportedOperationException, so any call fails at run time and none returns.
 * The class keeps no state, and its methods do not call each other, so there is no call order to
 * keep. A caller gets the same exception whatever arguments it passes.
 */
package com.dralatec.traceback.events;

// Helper of the hidden-string decoders; the data it works on is not in this source,
// so it supplies nothing.
final class CharMath {

    /**
     * Every method below works the same way: the arguments are never read before the throw.
     */
    static int cell(int a, int b, char c) {
        throw new UnsupportedOperationException();
    }

    static int cellIndex(int a, int b, char c) {
        throw new UnsupportedOperationException();
    }

    static int col(char a, char b) {
        throw new UnsupportedOperationException();
    }

    static int colOf(char a, char b) {
        throw new UnsupportedOperationException();
    }

    static int column(char a, char b) {
        throw new UnsupportedOperationException();
    }

    static int columnOf(char a, char b) {
        throw new UnsupportedOperationException();
    }

    static int combine(int a, int b, char c) {
        throw new UnsupportedOperationException();
    }

    static int inverse(int a, char b) {
        throw new UnsupportedOperationException();
    }

    static int mirror(int a, char b) {
        throw new UnsupportedOperationException();
    }

    static int next(int a, char b) {
        throw new UnsupportedOperationException();
    }

    static int pairIndex(int a, int b, char c) {
        throw new UnsupportedOperationException();
    }

    static int rotate(int a, char b) {
        throw new UnsupportedOperationException();
    }

    static int row(char a, char b) {
        throw new UnsupportedOperationException();
    }

    static int rowOf(char a, char b) {
        throw new UnsupportedOperationException();
    }

    static int shift(int a, int b, char c) {
        throw new UnsupportedOperationException();
    }

    static int swapIndex(int a, char b) {
        throw new UnsupportedOperationException();
    }

    static int toIndex(int a, int b, char c) {
        throw new UnsupportedOperationException();
    }

    static int wrap(int a, char b) {
        throw new UnsupportedOperationException();
    }

    /**
     * This overload shares the name of the two-argument wrap. Java picks one by argument count and
     * types, but both throw, so the choice changes nothing.
     */
    static int wrap(int a, int b, char c) {
        throw new UnsupportedOperationException();
    }
}
