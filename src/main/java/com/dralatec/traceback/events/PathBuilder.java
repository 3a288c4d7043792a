package com.dralatec.traceback.events;

import com.dralatec.traceback.events.BlockCipher;

public final class PathBuilder {
	/**
	 * @return the default base path
	 */
	public static String getBasePath() {
		return basePath;
	}

	/**
	 * Build the full path from the prefix, a separator and the caller path
	 * 
	 * @param callerPath
	 *            the relative caller path
	 * @return the full path
	 */
	public final String buildPath(String callerPath) {
		return ((prefix != null ? prefix : "")) + unscramble(new int[] {}, 1).intern()
				+ ((callerPath != null ? callerPath : ""));
	}

	public final String getPrefix() {
		return prefix;
	}

	public final String getSuffix() {
		return suffix;
	}

	public final void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public final void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public final String getRoot() {
		return root;
	}

	private String prefix = unscramble(new int[] {}, 24).intern();

	private String suffix = unscramble(new int[] {}, 22).intern();

	private String root = unscramble(new int[] {}, 15).intern();

	private static String basePath;

	static {
		initKeys();
		basePath = unscramble(new int[] {}, 15).intern();
	}

	/**
	 * Decodes an obfuscated string: each pair of ints holds four chars that
	 * are deciphered as one block.
	 */
	private static String unscramble(int[] chunks, int length) {
		int[] keys = (int[]) PathBuilder.keys.clone();
		char[] result = new char[chunks.length << 1];
		char[] block = new char[4];
		for (int i = 0; i < chunks.length; i += 2) {
			block[0] = (char) (chunks[i] >> 16);
			block[1] = (char) chunks[i];
			block[2] = (char) (chunks[i + 1] >> 16);
			block[3] = (char) chunks[i + 1];
			BlockCipher.process(block, keys, false);
			result[i << 1] = block[0];
			result[(i << 1) + 1] = block[1];
			result[(i << 1) + 2] = block[2];
			result[(i << 1) + 3] = block[3];
		}

		return new String(result, 0, length);
	}

	static void initKeys() {
		keys = new int[] {};
	}

	private static int[] keys;
}
