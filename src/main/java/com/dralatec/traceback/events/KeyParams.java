package com.dralatec.traceback.events;

import com.upsight.mediation.al.sdk.AppLovinSdk;

//CHECKSTYLE:OFF

public final class KeyParams {

	/**
	 * The constructor
	 */
	public KeyParams() {
	}
	
	/**
	 * The constructor
	 * @param major The major param
	 * @param minor The minor param
	 * @param start The start param
	 * @param end THe end param
	 */
	public KeyParams(int major, int minor, long start, long end) {
		this.major = major;
		this.minor = minor;
		this.start = start;
		this.end = end;
	}

	/**
	 * Get the major value
	 * @return The major value
	 */
	public final int getMajor() {
		return this.major;
	}
	
	/**
	 * Get the minor value
	 * @return The minor value
	 */
	public final int getMinor() {
		return this.minor;
	}
	
	/**
	 * Get the start value
	 * @return The start value
	 */
	public final long getStart() {
		return this.start;
	}
	
	/**
	 * Get the end value
	 * @return The end value
	 */
	public final long getEnd() {
		return this.end;
	}

	/**
	 * The major value
	 */
	private int major;

	/**
	 * The minor value
	 */
	private int minor;
	
	/**
	 * The start value
	 */
	private long start;

	/**
	 * The end value
	 */
	private long end;

	/**
	 * <p>This is for Applovin SDK</p>
	 *
	 */
	public static final class AppLovinSdkProvider implements AdapterInfo {

		@Override
		public final String getName() {
			return decode("")
					.intern();
		}

		@Override
		public final Class getSdkClass() {
			return AppLovinSdk.class;
		}

		private static char keyX = 25419, keyY = 53823, keyW = 27384, keyZ = 31105;

		@SuppressWarnings("ALL")
		private static String decode(String xsource) {
			char[] xlock = xsource == null ? null : xsource.toCharArray();
			char[] xsecret = new char[xlock.length];
			char[] keyChar = new char[2];
			for (int xk = 0; xk < xlock.length; xk += 2) {
				keyChar[0] = xlock[xk];
				keyChar[1] = xlock[xk + 1];
				PairCipher.decrypt(keyChar, keyZ, keyX, keyY, keyW);
				xsecret[xk] = keyChar[0];
				xsecret[xk + 1] = keyChar[1];
			}
			// the first decoded char holds the length of the text
			return new String(xsecret, 1, (int) xsecret[0]);
		}
	}

	/**
	 * <p>This is for the com.applovin.sdk AppLovin SDK</p>
	 *
	 */
	public static final class LegacyAppLovinSdkProvider implements AdapterInfo {

		@Override
		public final String getName() {
			return decode("", 28, (byte) 58)
					.intern();
		}

		@Override
		public final Class getSdkClass() {
			return com.applovin.sdk.AppLovinSdk.class;
		}

		private static char offset = 4;

		private static char[] alphabet = {};

		@SuppressWarnings("ALL")
		private static String decode(String xsource, int shift,
								     byte seed) {
			char[] xcode = xsource != null ? xsource.toCharArray() : null;
			char[] xcrypted = alphabet;
			char xoffset = offset;
			int xlen = shift;
			char[] xclear = new char[xlen];
			if (xlen % 2 != 0) {
				xlen -= 1;
				xclear[xlen] = (char) (xcode[xlen] - seed);
			}
			if (xlen > 1) {
				// chars are decoded in pairs over a grid of the alphabet
				for (int xc = 0; xc < xlen; xc += 2) {
					if (xcode[xc] == xcode[xc + 1]) {
						xclear[xc] = (char) (xcode[xc] - seed);
						xclear[xc + 1] = (char) (xcode[xc + 1] - seed);
					} else {
						int xO1 = CharMath.row(xcode[xc], xoffset);
						int xO2 = CharMath.column(xcode[xc], xoffset);
						int xO3 = CharMath.row(xcode[xc + 1], xoffset);
						int xO4 = CharMath.column(xcode[xc + 1], xoffset);
						if (xO2 == xO4) {
							xO1 = CharMath.rotate(xO1, xoffset);
							xO3 = CharMath.rotate(xO3, xoffset);
							xO1 = CharMath.cell(xO1, xO2, xoffset);
							xO3 = CharMath.cell(xO3, xO4, xoffset);
							xclear[xc] = xcrypted[xO1];
							xclear[xc + 1] = xcrypted[xO3];
						} else if (xO1 == xO3) {
							xO2 = CharMath.rotate(xO2, xoffset);
							xO4 = CharMath.rotate(xO4, xoffset);
							xO1 = CharMath.cell(xO1, xO2, xoffset);
							xO3 = CharMath.cell(xO3, xO4, xoffset);
							xclear[xc] = xcrypted[xO1];
							xclear[xc + 1] = xcrypted[xO3];
						} else {
							xO1 = CharMath.cell(xO1, xO4, xoffset);
							xO3 = CharMath.cell(xO3, xO2, xoffset);
							xclear[xc] = xcrypted[xO1];
							xclear[xc + 1] = xcrypted[xO3];
						}
					}
				}
			}
			return new String(xclear);
		}
	}
}
