package com.dralatec.traceback;

/**
 * Receives the result of a JavaScript function call.
 */
public interface JsCallback {

    void onResult(String result);

    /** Called when the call failed; ignored unless overridden */
    default void onError(String errorMessage) {
    }
}
