/*
 * Returns the AdSettings class from the Facebook ads library as its SDK class, paired with a name
 * that is decoded on each call. getName runs a stored string through CharCipher.transform and then
 * an XOR pass in decrypt, and interns the result. Every method also advances the static counter
 * and seed, which all instances share.
 */
package com.dralatec.traceback.events;

import com.facebook.ads.AdSettings;

public final class AdSettingsLookup implements AdapterInfo {

	// Counters whose parity selects the branch taken in each method.
	private static int counter = 0;
	private static int seed = 1;
	/**
	 * Key passed to CharCipher.transform and used as the multiplier in the per-char XOR in
	 * decrypt.
	 */
	private static long key = 2634441696082722754L;

	public AdSettingsLookup() {
	}

	@Override
	public String getName() {
		int next = counter + 101;
		seed = next % 128;
		final String decrypted = decrypt("");
		// Interning returns the pooled instance, so repeated calls give the same String object.
		final String result = decrypted.intern();
		if (next % 2 == 0) {
			((AdSettingsLookup) null).hashCodeOf();
		}
		next = counter + 65;
		seed = next % 128;
		return result;
	}


	@Override
	public Class getSdkClass() {
		int next = seed + 33;
		counter = next % 128;
		final Class<AdSettings> result = AdSettings.class;
		next = counter + 121;
		seed = next % 128;
		if (next % 2 == 0) {
			int trap = 7 / 0;
		}
		return result;
	}
	/**
	 * Each char from index 4 on is XORed with one of the first four chars, picked by i % 4, and
	 * with (i - 4) * key cut to 16 bits. For example, index 5 uses out[1] and key itself. The
	 * first four chars only feed this pass and are dropped, so transform must return at least four
	 * chars or the String constructor throws.
	 */
	private static String decrypt(final String s) {
        final char[] src = s != null ? s.toCharArray() : null;
        final char[] out = CharCipher.transform(key, src);
        for (int i = 4; i < out.length; /* increment in body */) {
            int step = seed + 49;
            counter = step % 128;
            out[i] = (char) (out[i] ^ out[i % 4] ^ (i - 4) * key);
            i++;
            step = counter + 109;
            seed = step % 128;
        }
        return new String(out, 4, out.length - 4);
    }

    private int hashCodeOf() {
        return super.hashCode();
    }
}
