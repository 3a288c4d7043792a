/*
 * Holds a per-instance session id, mutable and chainable. The id starts as a fixed decoded prefix
 * followed by a random UUID with every occurrence of a decoded separator removed. decode shifts
 * each char by shift minus charOffset, rotates left by rotation and can reverse the result.
 */
package com.dralatec.traceback.events;

import java.util.UUID;

public class SessionIdHolder {
    private static int charOffset = 16;
    private String sessionId;

    public SessionIdHolder() {
        // String.replace removes all occurrences of the target, so each new holder gets a fresh
        // random suffix.
        this.sessionId = decode(131, false, 1, 1, "").intern() + UUID.randomUUID().toString().replace(decode(61, true, 1, 1, "").intern(), "");
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    /**
     * Stores the id as given, with no check, and returns this so calls can be chained.
     */
    public final SessionIdHolder setSessionId(String id) {
        this.sessionId = id;
        return this;
    }

    // Decodes an obfuscated literal: shifts every char, rotates left by `rotation`, optionally reverses.
    private static String decode(int shift, boolean reverse, int length, int rotation, String input) {
        char[] chars = input != null ? input.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            shifted[i] = (char) (chars[i] + shift);
            shifted[i] -= charOffset;
        }
        // Rotates left by rotation, which must not exceed length. For example, "abcd" with
        // rotation 1 becomes "bcda". With length 1, any allowed rotation leaves the char
        // unchanged.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = shifted[length - i - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }
}
