package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

import org.json.JSONObject;

/**
 * Tells each of the tracker's listeners of a stored event, on the main thread.
 */
final class ListenerNotifier extends SafeRunnable {

    private List<EventListener> listeners;
    private JSONObject event;

    ListenerNotifier(EventTracker tracker, List<EventListener> listeners, JSONObject event) {
        this.listeners = listeners;
        this.event = event;
    }

    @Override
    public final void safeRun() {
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
