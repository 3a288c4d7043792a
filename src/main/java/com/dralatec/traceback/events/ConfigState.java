package com.dralatec.traceback.events;

public final class ConfigState {
	private String name = "";
	private String token = unscramble("").intern();
	private boolean enabled = true;
	private boolean visible = true;
	private String label = null;
	private boolean paused = false;
	private boolean locked = true;
	private boolean ready = true;

	/**
	 * Gets the config name
	 *
	 * @return the config name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the config name
	 *
	 * @param name
	 *            the config name
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the config token
	 *
	 * @return the config token
	 */
	public final synchronized String getToken() {
		return token;
	}

	/**
	 * Sets the config token
	 *
	 * @param token
	 *            the config token
	 */
	public final synchronized void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returns whether the config is enabled or not
	 *
	 * @return true if enabled, otherwise false
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets whether the config is enabled
	 *
	 * @param enabled
	 *            if enabled
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns whether the config is visible
	 *
	 * @return true if visible, otherwise false
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Sets whether the config is visible
	 *
	 * @param visible
	 *            if visible
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Gets the config label
	 *
	 * @return the config label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Sets the config label
	 *
	 * @param label
	 *            the label
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Get if config is paused
	 * 
	 * @return true if paused
	 */
	public final boolean isPaused() {
		return paused;
	}

	/**
	 * Sets whether the config is paused
	 * 
	 * @param paused
	 *            true if paused
	 */
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Get if config is locked
	 *
	 * @return true if locked
	 */
	public final boolean isLocked() {
		return locked;
	}

	/**
	 * Sets whether the config is locked
	 *
	 * @param locked
	 *            true if locked
	 */
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}


  public final boolean isReady() {
		return ready;
  }

	public final void setReady(boolean ready) {
		this.ready = ready;
  }

	/**
	 * Decodes an obfuscated string; the first four decoded chars act as the
	 * running key and are not part of the result.
	 */
	private static String unscramble(String s) {
		char[] chars; 
		chars = s != null ? s.toCharArray() : null;
		chars = CharCipher.transform(key, chars);

		for (int i = 4; i < chars.length; i++) {
			int index = i - 4;
			chars[i] = (char) (chars[i] ^ chars[index % 4] ^ index * key);
		}
		return new String(chars, 4, chars.length - 4);
	}

	private static long key = 8357602951989318115L;
}
