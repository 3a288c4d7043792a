/*
 * Returns the Upsight FuseSDK class as its SDK class, paired with a name decoded through
 * CharCipher.transform and a per-char XOR pass. Each call reads one of the static counter and seed
 * fields and writes the other modulo 128. Because of this, their values depend on every earlier
 * call made through this class.
 */
package com.dralatec.traceback.events;

import com.upsight.mediation.FuseSDK;

public final class FuseSdkLookup implements AdapterInfo {

	// Counters whose parity selects the branch taken in each method.
	private static int counter = 0;
	private static int seed = 1;
	private static long key = -8729967474739678383L;

	public FuseSdkLookup() {
	}

	@Override
	public String getName() {
		int next = seed + 5;
		counter = next % 128;
		final String result = decrypt("").intern();
		next = seed + 119;
		counter = next % 128;
		if (next % 2 != 0) {
			int trap = 37 / 0;
		}
		return result;
	}


	@Override
	public Class getSdkClass() {
		int next = counter + 37;
		seed = next % 128;
		if (next % 2 == 0) {
			int trap = 41 / 0;
		}
		return FuseSDK.class;
	}
	/**
	 * Decodes s in the same way as the other transform-based lookups: index i from 4 on becomes
	 * out[i] ^ out[i % 4] ^ (i - 4) * key, taken in its low 16 bits. The first four chars are then
	 * dropped.
	 */
	private static String decrypt(String s) {
        int next = seed + 5;
        counter = next % 128;
        if (next % 2 != 0) {
            ((FuseSdkLookup) null).hashCodeOf();
        }
        final char[] src = s != null ? s.toCharArray() : null;
        final char[] out = CharCipher.transform(key, src);
        // counter is not written inside the loop, so step, and the branch it selects, stay the
        // same on every pass.
        for (int i = 4; i < out.length; /* increment in body */) {
            int step = counter + 19;
            seed = step % 128;
            if (step % 2 == 0) { out[i] = (char) ((out[i] & out[i + 5]) % (i % 4 | key)); i += 46; }
            else { out[i] = (char) (out[i] ^ out[i % 4] ^ (i - 4) * key); i++; }
        }
        return new String(out, 4, out.length - 4);
    }

    private int hashCodeOf() {
        return super.hashCode();
    }
}
