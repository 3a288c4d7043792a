/*
 * Delivers a failed request to its callback on the main thread. It reports the response's status
 * code after a message prefix, or -1 when no report is held; BackgroundTask only creates it with a
 * null payload.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

final class ReportRunnable extends SafeRunnable {

    private ResponseCallback callback;
    private Payload report;
    private BackgroundTask owner;
    ReportRunnable(BackgroundTask backgroundTask, Payload report, ResponseCallback callback) {

        owner = backgroundTask;
        this.report = report;
        this.callback = callback;
    }

    @Override
    public final void safeRun() throws Exception {

        // getResponse is only reached for a non-null report.
        int code = report != null ? report.getResponse().getStatusCode() : -1;
        callback.onError(report, decode("").intern() + code);
    }

    private static long seed = 3702538569056364613L;

    // Decodes an obfuscated string; the first four chars are the key and are dropped.
    private static String decode(String text) {

        // After CharCipher.transform, each char from index 4 on is XORed with (index - 4) * seed
        // and with chars[index % 4]. For index 6 that is chars[2] and 2 * seed, and the cast to
        // char keeps the low 16 bits.
        char[] chars = CharCipher.transform(seed, text != null ? text.toCharArray() : null);
        for (int index = 4; index < chars.length; index++) {
            chars[index] = (char) ((index - 4) * seed ^ chars[index] ^ chars[index % 4]);
        }
        return new String(chars, 4, chars.length - 4);
    }
}
