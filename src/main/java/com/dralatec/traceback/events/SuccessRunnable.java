/*
 * Hands the payload of an accepted upload to the callback reached through the handler's listener.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Tells the upload's callback that the batch was accepted.
 */
final class SuccessRunnable extends SafeRunnable {

    private ResponseHandler handler;
    private Payload payload;

    SuccessRunnable(ResponseHandler handler, Payload payload) {
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void safeRun() {
        // The callback is looked up through the handler when this runs, not when the task is
        // built.
        handler.listener.callback.onResponse(payload);
    }
}
