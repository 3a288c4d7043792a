package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Calls one of the callbacks that were added to {@link EventTracker} with addStoredEvent.
 */
final class StoredEventRunnable extends SafeRunnable {

    private ResponseHandler handler;
    private AsyncKeyValueStore.DoneCallback storedEvent;

    StoredEventRunnable(ResponseHandler handler, AsyncKeyValueStore.DoneCallback storedEvent) {
        this.handler = handler;
        this.storedEvent = storedEvent;
    }

    @Override
    public final void safeRun() {
        storedEvent.onDone();
    }
}
