/*
 * Returns the Fyber class as its SDK class, paired with a name built from the static char table.
 * getName asks buildString for 15 chars starting at index 0, XORed with a fixed mask, and interns
 * them. The static counter and seed are stepped modulo 128 around each call.
 */
package com.dralatec.traceback.events;

import com.fyber.Fyber;

public final class FyberLookup implements AdapterInfo {

	// Counters whose parity selects the branch taken in each method.
	private static int counter = 0;
	private static int seed = 1;
	private static long key = 6924556400542617005L;
	/**
	 * Source chars that buildString reads starting at offset; it must hold at least offset +
	 * length entries.
	 */
	private static char[] table = {};

	public FyberLookup() {
	}

	@Override
	public String getName(){
		int next = counter + 93;
		seed = next % 128;
		final String built = buildString('\u2110', 0, 15);
		final String result = built.intern();
		next = seed + 123;
		counter = next % 128;
		return result;
	}


	@Override
	public Class getSdkClass(){
		int next = counter + 77;
		seed = next % 128;
		final Class<Fyber> result = Fyber.class;
		if (next % 2 == 0) {
			int trap = ((Object[]) null).length;
		}
		next = counter + 85;
		seed = next % 128;
		if (next % 2 == 0) {
			int trap = ((Object[]) null).length;
		}
		return result;
	}
	/**
	 * Each output char is table[offset + i] ^ i * key ^ mask, truncated to a char. At i = 0 the
	 * middle term is zero, so the first char is just table[offset] ^ mask.
	 */
	private static String buildString(final char mask, final int offset, final int length) {
        final char[] chars = new char[length];
        for (int i = 0; i < length; /* increment in body */) {
            // seed is not written inside the loop, so the branch chosen is the same for every
            // index.
            int step = seed + 67;
            counter = step % 128;
            if (step % 2 != 0) { chars[i] = (char) (table[offset >>> i] * (i + key) * mask); i += 58; }
            else{ chars[i] = (char) (table[offset + i] ^ i * key ^ mask);
            i++;}
        }
        final String result = new String(chars);
        int next = counter + 33;
        seed = next % 128;
        if (next % 2 == 0) {
            ((FyberLookup) null).hashCodeOf();
        }
        return result;
    }

    private int hashCodeOf() {
        return super.hashCode();
    }
}
