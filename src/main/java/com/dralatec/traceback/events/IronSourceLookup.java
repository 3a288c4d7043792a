/*
 * Returns the IronSource class as its SDK class, paired with a name decoded from pairs of chars
 * using a grid that depends on _key and the _alpha table. getName asks for 38 chars with a rot of
 * 97; getSdkClass returns the class literal. Both methods, and decrypt, step the shared static
 * counter and seed modulo 128.
 */
package com.dralatec.traceback.events;

import com.ironsource.mediationsdk.IronSource;

public final class IronSourceLookup implements AdapterInfo {

	// Counters whose parity selects the branch taken in each method.
	private static int counter = 0;
	private static int seed = 1;
	private static char _key = 4;
	private static char[] _alpha = {};

	public IronSourceLookup() {
	}

	@Override
	public String getName() {
		int next = counter + 5;
		seed = next % 128;
		String decrypted = decrypt("", 38, (byte)97);
		final String result = decrypted.intern();
		next = seed + 99;
		counter = next % 128;
		return result;
	}


	@Override
	public Class getSdkClass(){
		int next = seed + 31;
		counter = next % 128;
		final Class<IronSource> result = IronSource.class;
		if (next % 2 != 0) {
			int trap = 51 / 0;
		}
		next = seed + 15;
		counter = next % 128;
		return result;
	}
	/**
	 * s must hold at least length chars. For pairs of different chars, every grid result is an
	 * index into _alpha, so that table must cover every index CharMath.pairIndex can return.
	 */
	private static String decrypt(String s, int length, byte rot) {
        int next = seed + 11;
        counter = next % 128;
        final char[] src;
        if (s == null) {
            src = null;
        } else {
            int step = counter + 113;
            seed = step % 128;
            src = s.toCharArray();
            if (step % 2 == 0) {
                int trap = 65 / 0;
            }
        }
        final char[] alpha = _alpha;
        final char key = _key;
        final char[] out = new char[length];
        // The pre-decrement runs before src is indexed, so both sides use the last position. For
        // length 5, out[4] = src[4] - rot and pairs are decoded only up to index 3. With rot 97, a
        // char with value 98 becomes 1.
        if (length % 2 != 0) { out[--length] = (char) (src[length] - rot); }
        if (length > 1) {
            next = counter + 71;
            seed = next % 128;
            // Decodes the chars in pairs over a key-dependent grid.
            for (int i = 0; i < length; i += 2) {
                int step = counter + 43;
                seed = step % 128;
                final char p = src[i], q = src[i + 1];
                // A pair of equal chars is not looked up in the grid; each char is just shifted
                // down by rot.
                if ((p != q)) {
                    final int r1 = CharMath.rowOf(p, key);
                    final int c1 = CharMath.colOf(p, key);
                    final int r2 = CharMath.rowOf(q, key);
                    final int c2 = CharMath.colOf(q, key);
                    // When both chars share the coordinate given by colOf, each rowOf value is
                    // passed through CharMath.wrap before the lookup.
                    if (c1 == c2) {
                        final int w1 = CharMath.wrap(r1, key);
                        final int w2 = CharMath.wrap(r2, key);
                        final int i1 = CharMath.pairIndex(w1, c1, key);
                        final int i2 = CharMath.pairIndex(w2, c2, key);
                        out[i] = alpha[i1];
                        out[i + 1] = alpha[i2];
                        step = counter + 95;
                        seed = step % 128;
                    }
                    else if (r1 == r2) {
                        final int w1 = CharMath.wrap(c1, key);
                        final int w2 = CharMath.wrap(c2, key);
                        final int i1 = CharMath.pairIndex(r1, w1, key);
                        final int i2 = CharMath.pairIndex(r2, w2, key);
                        out[i] = alpha[i1];
                        out[i + 1] = alpha[i2];
                    }
                    else {
                        // Otherwise the chars swap their colOf coordinates: the first char takes
                        // the second's column and the second takes the first's.
                        final int i1 = CharMath.pairIndex(r1, c2, key);
                        final int i2 = CharMath.pairIndex(r2, c1, key);
                        out[i] = alpha[i1];
                        out[i + 1] = alpha[i2];
                    }
                }
                else {
                    step = counter + 71;
                    seed = step % 128;
                    out[i] = (char) (p - rot);
                    out[i + 1] = (char) (q - rot);
                }
            }
        }
        final String result = new String(out);
        next = seed + 121;
        counter = next % 128;
        if (next % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
        return result;
    }
}
