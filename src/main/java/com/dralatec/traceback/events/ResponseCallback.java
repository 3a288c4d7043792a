package com.dralatec.traceback.events;

/**
 * Receives the outcome of a request that {@link Dispatcher} sends.
 */
public interface ResponseCallback {

    /** A response arrived; its status code may still be an error one */
    void onResponse(Payload payload);

    /** No response, or one that cannot be used; the payload is null when nothing arrived */
    void onError(Payload payload, String message);
}
