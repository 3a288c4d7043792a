package com.dralatec.traceback.events;

import org.json.JSONObject;

/**
 * Told of each event that {@link EventTracker} has stored, with the event's JSON.
 */
public interface EventListener {

    void onEvent(JSONObject event);
}
