/*
 * Delivers a non-success HTTP result to the original ResponseCallback on the thread that runs it,
 * building the error text from two decoded fragments, the status code and the server message.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

final class ErrorLogRunnable extends SafeRunnable {

    // Key used by decode()
    private static long key = -350177241478372403L;

    private ResponseHandler handler;
    private Payload response;
    private int code;
    private String message;

    ErrorLogRunnable(ResponseHandler handler, Payload response, int code, String message) {
        super();
        this.handler = handler;
        this.response = response;
        this.code = code;
        this.message = message;
    }

    @Override
    public void safeRun() {
        // Text is fragment + code + fragment + message; e.g. code 500 and message "Busy" put "500"
        // after the first fragment and "Busy" after the second.
        handler.listener.callback.onError(response, decode("").intern() + code + decode("").intern() + message);
    }

    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = LongKeyCipher.decrypt(key, chars);
        // the first four characters only seed the rest
        for (int i = 4; i < decoded.length; i++) {
            // Each char after the first four is XORed with one of them, cycling by i % 4, and with
            // (i - 4) times the key cut to 16 bits; the first four are dropped, so input must hold
            // at least four chars.
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * key);
        }
        return new String(decoded, 4, decoded.length - 4);
    }

}
