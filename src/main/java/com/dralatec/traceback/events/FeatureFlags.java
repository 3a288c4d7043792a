package com.dralatec.traceback.events;

public final class FeatureFlags extends BaseConfig {
    private static int decodeOffset = 57;

    // State for the obfuscated control flow checks.
    private static int flowState = 0;

    private static int flowToggle = 1;

    private final boolean trackingOn = true;
    private final boolean loggingOn = true;

    public FeatureFlags(SettingsStore settings) {
        this.setSettings(settings);
    }

    public final boolean isSyncEnabled() {
        int step = flowState + 77;
        flowToggle = step % 128;
        return step % 2 == 0 ? getConfig().optBoolean(decode(4829, true, 5, 0, "").intern(), true) : getConfig().optBoolean(decode(166, false, 4, 1, "").intern(), true);
    }

    public final boolean isDebugEnabled() {
        int step = flowState + 109;
        flowToggle = step % 128;
        return step % 2 == 0 ? getConfig().optBoolean(decode(27481, true, 2, 2, "").intern(), false) : getConfig().optBoolean(decode(162, false, 4, 4, "").intern(), true);
    }

    // Decodes an obfuscated string constant: shifts each char, rotates the result and optionally reverses it.
    private static String decode(int shift, boolean reversed, int length, int rotation, String encoded) {
        int index = 0;
        char[] chars = null;
        if (encoded != null) {
            int step = flowToggle + 103;
            flowState = step % 128;
            chars = encoded.toCharArray();
            if (step % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
        }
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            int loopStep = flowState + 107;
            flowToggle = loopStep % 128;
            decoded[i] = (char) (chars[i] + shift);
            decoded[i] -= decodeOffset;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (reversed) {
            result = new char[length];
            while (index < length) {
                result[index] = decoded[(length - index) - 1];
                index++;
            }
        } else {
            result = decoded;
        }
        return new String(result);
    }
}
