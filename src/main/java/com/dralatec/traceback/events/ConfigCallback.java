package com.dralatec.traceback.events;

/**
 * Called when the controller's configuration is ready.
 */
public interface ConfigCallback {

    void onReady(TimeSource controller);
}
