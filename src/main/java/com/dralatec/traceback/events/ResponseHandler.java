/*
 * Interprets the dispatcher's answer to a batch: a 2xx status persists every record of the batch
 * and reports success; 403 runs each stored event callback and reports an error; any other status
 * logs code and message and reports an error. A transport error goes to FailureRunnable. Every
 * report to the original ResponseCallback is posted to the main thread, not run inline.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.util.List;

final class ResponseHandler implements ResponseCallback {

    // Keys used by decode()
    private static char keyA = '\u3e0a';
    private static char keyB = '\ue079';
    private static char keyC = '\u982b';
    private static char keyD = '\uddc2';

    final GeneratedEventListener listener;

    ResponseHandler(GeneratedEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(final Payload payload) {
        int code = payload.getResponse().getStatusCode();
        final String message = payload.getResponse().getMessage();

        boolean success;
        if (code >= 200 && code <= 299) {
            success = true;
            LogUtils.LogDebug(decode("").intern(),
                    decode("").intern(), listener.array);
        } else if (code == 403) {
            success = false;
            // Holding the tracker's lock while posting keeps addStoredEvent from changing the list
            // mid-iteration.
            synchronized (listener.sink) {
                for (AsyncKeyValueStore.DoneCallback storedEvent : listener.sink.eventQueue) {
                    ThreadHelper.runOnMainThread(new StoredEventRunnable(this, storedEvent));
                }
            }
        } else {
            success = false;
            LogUtils.LogDebug(decode("").intern(), decode("").intern() + code + decode("").intern() + message);
        }

        if (success) {
            // Records are persisted on the calling thread before the success runnable is posted.
            for (CachedRecord cachedRecord : (List<CachedRecord>) listener.records) {
                listener.sink.syncManager.persistRecord(cachedRecord.getRecord());
            }
            ThreadHelper.runOnMainThread(new SuccessRunnable(this, payload));
        } else {
            ThreadHelper.runOnMainThread(new ErrorLogRunnable(this, payload, code, message));
        }
    }

    @Override
    public final void onError(final Payload payload, final String message) {

        ThreadHelper.runOnMainThread(new FailureRunnable(this, payload, message));
    }

    /**
     * Decrypts two chars at a time, so the input length must be even; the first decoded char gives
     * the length, e.g. a value of 5 returns chars 1 to 5.
     */
    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] result = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            PairCipher.decrypt(pair, keyA, keyB, keyC, keyD);
            result[i] = pair[0];
            result[i + 1] = pair[1];
        }
        // the first decoded character holds the length
        char length = result[0];
        return new String(result, 1, length);
    }
}
