package com.dralatec.traceback.events;

import java.util.UUID;

/**
 * Provides the client identity stored in the configuration, falling back to a random id created per instance.
 */
public final class ClientIdentity extends BaseConfig {
    // State for the obfuscated control flow checks.
    private static int flowState = 0;
    private static int flowToggle = 1;
    private static long decodeKey = -8106725009322506869L;

    public ClientIdentity(SettingsStore settings) {
        this.setSettings(settings);
    }

    private final String instanceId = decode("").intern() + UUID.randomUUID().toString().replace(decode("").intern(), "");

    public final SessionIdHolder getIdentity() {
        SessionIdHolder holder = new SessionIdHolder().setSessionId(getConfig().optString(decode("").intern(), instanceId));
        int step = flowState + 67;
        flowToggle = step % 128;
        if (step % 2 == 0) {
            ((ClientIdentity) null).superHashCode();
        }
        return holder;
    }

    // Decodes an obfuscated string constant; the first char is the key for the rest.
    private static String decode(String encoded) {
        int step = flowState + 27;
        flowToggle = step % 128;
        char[] chars = null;
        if (encoded != null) {
            int branch = flowToggle + 87;
            flowState = branch % 128;
            chars = encoded.toCharArray();
            if (branch % 2 != 0) {
                int trap = 83 / 0;
            }
        }
        char first = chars[0];
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            int loopStep = flowToggle + 105;
            flowState = loopStep % 128;
            result[i - 1] = (char) (chars[i] ^ i * first ^ decodeKey);
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
