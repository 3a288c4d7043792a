package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Hands a response that {@link BackgroundTask} read to its callback, on the main thread.
 */
final class SendRunnable extends SafeRunnable {

    private ResponseCallback callback;
    private Payload payload;

    SendRunnable(BackgroundTask backgroundTask, ResponseCallback callback, Payload payload) {
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void safeRun() {
        callback.onResponse(payload);
    }
}
