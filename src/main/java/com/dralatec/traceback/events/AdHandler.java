package com.dralatec.traceback.events;

/**
 * One kind of ad that a connector's ad listener tracks. It is started when it is added to
 * the listener's {@link AdHandlerRegistry} and cleared when the listener removes it.
 */
public abstract class AdHandler {

    /** Starts watching for the ads */
    protected abstract void start();

    /** Stops watching and lets the ads' trackers go */
    protected abstract void clear();
}
