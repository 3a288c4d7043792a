/*
 * Receives the batch event built from pending records, merges server time into it and submits it
 * through Dispatcher. The array, record list and callback are kept for ResponseHandler, which
 * persists the records on success and reports to the callback.
 */
package com.dralatec.traceback.events;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GeneratedEventListener implements EventGenerator.EventCallback {

    final EventTracker sink;
    final JSONArray array;
    final List records;
    final ResponseCallback callback;

    GeneratedEventListener(EventTracker sink, JSONArray array, List records, ResponseCallback callback) {
        this.sink = sink;
        this.array = array;
        this.records = records;
        this.callback = callback;
    }

    @Override
    public void onEventGenerated(JSONObject json) {
        this.sink.timeSync.mergeJson(json);
        // The path is built from the token when settings are enabled, otherwise from the name.
        this.sink.dispatcher.submit(this.sink.pathBuilder.buildPath(this.sink.getSettings().isEnabled() ? this.sink.getSettings().getToken() : this.sink.getSettings().getName()), json, new ResponseHandler(this));
    }
}
