package com.dralatec.traceback.events;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GeneratedEventListener implements EventGenerator.EventCallback {

    final EventTracker sink;
    final JSONArray array;
    final List list;
    final ResponseCallback callback;

    GeneratedEventListener(EventTracker q1, JSONArray array, List list, ResponseCallback df1) {
        this.sink = q1;
        this.array = array;
        this.list = list;
        this.callback = df1;
    }

    @Override
    public void onEventGenerated(JSONObject json) {
        this.sink.eventStore.mergeJson(json);
        JSONObject json2 = json;
        ResponseCallback responseHandler = new ResponseHandler(this);
        this.sink.lifecycleMonitor.submit(this.sink.config.buildPath(this.sink.getSettings().isEnabled() ? this.sink.getSettings().getToken() : this.sink.getSettings().getName()), json2, responseHandler);
    }
}
