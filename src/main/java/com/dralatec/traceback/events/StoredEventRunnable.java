package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Calls one of the callbacks that were added to {@link EventTracker} with addStoredEvent.
 */
final class StoredEventRunnable extends SafeRunnable {

    private AsyncKeyValueStore.DoneCallback storedEvent;

    StoredEventRunnable(ResponseHandler handler, AsyncKeyValueStore.DoneCallback storedEvent) {
        this.storedEvent = storedEvent;
    }

    @Override
    public final void safeRun() {
        storedEvent.onDone();
    }
}
