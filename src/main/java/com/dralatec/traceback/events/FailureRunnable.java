package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Tells the upload's callback that the batch could not be sent.
 */
final class FailureRunnable extends SafeRunnable {

    private ResponseHandler handler;
    private Payload payload;
    private String message;

    FailureRunnable(ResponseHandler handler, Payload payload, String message) {
        this.handler = handler;
        this.payload = payload;
        this.message = message;
    }

    @Override
    public final void safeRun() {
        handler.listener.callback.onError(payload, message);
    }
}
