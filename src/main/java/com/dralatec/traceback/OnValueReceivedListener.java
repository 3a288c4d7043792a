package com.dralatec.traceback;

/**
 * Receives a value (a script, a config) once it has been fetched.
 */
public interface OnValueReceivedListener {

    void onValueReceived(String key, String value);
}
