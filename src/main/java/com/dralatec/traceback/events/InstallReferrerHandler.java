/*
 * Saves an install referrer string taken from an Intent into the Traceback preferences, then later
 * reports it to an attribution listener and removes it. storeReferrerFromIntent writes the
 * referrer only when none is stored yet. start reads the stored value on the calling thread and
 * posts a task to the main thread. When a value exists, that task builds a map holding the raw
 * referrer plus the key/value pairs split out of it, passes the map to the listener, and then
 * clears the stored value.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class InstallReferrerHandler implements AttributionStarter {

    @Override
    public final void start(Context ctx, AttributionListener2 listener) {
        // The value is read once here and captured by the runnable, so a write made after this
        // point is not seen by that run.
        final String referrer = TracebackUtils.getTracebackPrefs(ctx).getString(decodeString("").intern(), null);

        ThreadHelper.postToMain(new SafeRunnable() {
            private static char[] charTable = {};

            @Override
            public final void safeRun() {
                // A null value means nothing was stored or it was already consumed, and the
                // listener is not called at all.
                if (referrer != null) {
                    Map<String, String> eventData = new HashMap<>();
                    eventData.put(decodeChars(new int[]{}, "", true).intern(), referrer);
                    // This runs after the raw entry is put, so a parsed key equal to the raw
                    // entry's key overwrites the raw referrer.
                    eventData.putAll(parseEntries(referrer));
                    listener.onAttribution(decodeChars(new int[]{}, "", false).intern(), eventData, null);
                    // Putting null removes the key in SharedPreferences, so the same referrer is
                    // not reported again; apply writes asynchronously.
                    TracebackUtils.getTracebackPrefs(ctx).edit().putString(decodeString("").intern(), null).apply();
                }
            }

            // Decodes a slice of the character table: bit-mixing, rotation, optional reversal, then offset subtraction
            private static String decodeChars(int[] params, String value, boolean shouldReverse) {
                byte[] bits;
                try {
                    bits = value != null ? value.getBytes("") : null;
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                // params must hold at least four ints, and offset plus length must fit inside
                // charTable, or arraycopy throws.
                int offset = params[0];
                int length = params[1];
                int transform = params[2];
                int shift = params[3];
                char[] text = new char[length];
                System.arraycopy(charTable, offset, text, 0, length);

                if (bits != null) {
                    char[] decoded = new char[length];
                    char previous = '\0';

                    // Each output is twice the input plus the bit, minus the previous output. For
                    // example, input 3 with bit 0 gives 6, then input 5 with bit 1 gives 11 - 6 =
                    // 5; value must supply at least length bytes.
                    for (int i = 0; i < length; i++) {
                        if (bits[i] == 1) {
                            decoded[i] = (char) ((text[i] << 1) + 1 - previous);
                        } else {
                            decoded[i] = (char) ((text[i] << 1) - previous);
                        }
                        previous = decoded[i];
                    }
                    text = decoded;
                }

                // Rotates left by shift, so with length 5 and shift 2, "abcde" becomes "cdeab";
                // shift must not exceed length.
                if (shift > 0) {
                    char[] shifted = new char[length];
                    System.arraycopy(text, 0, shifted, 0, length);
                    System.arraycopy(shifted, 0, text, length - shift, shift);
                    System.arraycopy(shifted, shift, text, 0, length - shift);
                }

                if (shouldReverse) {
                    char[] reverseBuffer = new char[length];
                    for (int j = 0; j < length; j++) {
                        reverseBuffer[j] = text[length - j - 1];
                    }
                    text = reverseBuffer;
                }

                if (transform > 0) {
                    for (int i = 0; i < length; i++) {
                        // Char subtraction wraps modulo 65536 instead of failing on underflow.
                        text[i] -= params[2];
                    }
                }

                return new String(text);
            }
        });
    }

    /**
     * split takes a regular expression and drops trailing empty pieces. A piece without the inner
     * separator makes kv[1] throw, so it is logged and skipped; for repeated keys the later value
     * wins, and text after a second separator is ignored.
     */
    private static Map<String, String> parseEntries(String source){
        Map<String, String> properties = new HashMap<>();
        String[] nvps = source.split(decodeString("").intern());
        for (String nvp : nvps) {
            try {
                String[] kv = nvp.split(decodeString("").intern());
                properties.put(kv[0], kv[1]);
            } catch (Exception e) {
                LogUtils.LogError(decodeString("").intern(), decodeString("").intern() + nvp, e);
            }
        }
        return properties;
    }

    /**
     * A null Intent, an already stored referrer, or a missing extra all leave the preferences
     * unchanged; any Throwable is logged rather than rethrown.
     */
    public static void storeReferrerFromIntent(Context ctx, Intent intent){
        if (intent == null) {
            return;
        }

        try {
            final String existingReferrer = TracebackUtils.getTracebackPrefs(ctx).getString(decodeString("").intern(), null);
            if (existingReferrer != null) {
                return;
            }

            String referrer = intent.getStringExtra(decodeString("").intern());
            if (referrer != null) {
                TracebackUtils.getTracebackPrefs(ctx).edit().putString(decodeString("").intern(), referrer).apply();
            }
        } catch (Throwable t) {
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern());
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), t);
        }
    }

    /**
     * These four values are passed to PairCipher.transformPair for every pair that decodeString
     * processes.
     */
    private static char fourthKey = '\uc82b';
    private static char secondKey = '\u0f49';
    private static char thirdKey = '\u12c7';
    private static char firstKey = '\ua337';

//----------------------------------------- Dynamic Cipher Functions ----------------------------------------

    // Decodes the input two characters at a time; the first decoded character holds the result length
    private static String decodeString(String value) {
        char[] text = value != null ? value.toCharArray() : null;
        char[] buffer = new char[text.length];
        char[] key = new char[2];

        // The loop reads text[charIndex + 1], so the input length must be even.
        for (int charIndex = 0; charIndex < text.length; charIndex += 2) {
            key[0] = text[charIndex];
            key[1] = text[charIndex + 1];

            PairCipher.transformPair(key, firstKey, secondKey, thirdKey, fourthKey);
            buffer[charIndex] = key[0];
            buffer[charIndex + 1] = key[1];
        }

        // buffer[0] must be at most the input length minus one, or the String constructor throws.
        return new String(buffer, 1, (int) buffer[0]);
    }
}
