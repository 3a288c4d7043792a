package com.dralatec.traceback;

/**
 * A JavaScript context made from a script, whose functions can be called.
 */
public interface JsContext {

    void callFunction(JsCallback callback, String name, Object... arguments);
}
