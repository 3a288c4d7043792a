package com.dralatec.traceback.events;

import android.content.Context;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of each event and of each batch of stored events that is uploaded.
 * Both carry the launch number and the elapsed and wall times that {@link ServerTimeSync} corrects.
 */
final class EventGenerator {

    // the name, the session, the launch and the clocks are written under the keys of their readers,
    // CachedRecord and ServerTimeSync
    private static final String EVENT_PARAMS = "event_params";
    private static final String EVENTS = "events";
    private static final String SESSION_ID = "session_id";
    private static final String INSTALL_ID = "install_id";
    private static final String WALL_TIME = EventFields.TIME_KEY;
    private static final String CONNECTED = "connected";

    /**
     * Receives the JSON that was built.
     */
    interface EventCallback {
        void onEventGenerated(JSONObject json);
    }

    /**
     * The session of this launch.
     */
    static final class Session {
        private final String id;

        Session(String id) {
            this.id = id;
        }

        final String getId() {
            return id;
        }
    }

    private ReportBuilder reportBuilder;
    private int launchId;
    private String installId;
    private Session session;

    /**
     * @param launchId  the number of this launch of the app
     * @param installId the id kept for this install
     */
    EventGenerator(Context context, ConfigState state, int launchId, String installId) {
        this.reportBuilder = new ReportBuilder(context, state);
        this.launchId = launchId;
        this.installId = installId;
        this.session = new Session(UUID.randomUUID().toString());
    }

    final Session getSession() {
        return session;
    }

    /**
     * Builds an event: its name and data, the extra values (merged at the top), the session, the launch and the times.
     */
    final void generateEvent(String name, JSONObject data, JSONObject extra, boolean connected,
                             EventCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(CachedRecord.nameKey(), name);
        if (data != null) {
            json.put(EVENT_PARAMS, data);
        }
        if (extra != null) {
            JsonUtils.merge(json, extra);
        }
        json.put(CachedRecord.labelKey(), session.getId());
        json.put(CONNECTED, connected);
        putTimes(json);
        callback.onEventGenerated(json);
    }

    /**
     * Builds the upload of stored events: the events, the install, the session, the launch, the times and the
     * report of the app.
     */
    final void generateBatchEvent(JSONArray events, boolean connected, EventCallback callback) throws JSONException {
        JSONObject json = reportBuilder.buildReport(new JSONObject(), connected, false, true);
        json.put(EVENTS, events);
        json.put(INSTALL_ID, installId);
        json.put(SESSION_ID, session.getId());
        putTimes(json);
        callback.onEventGenerated(json);
    }

    private void putTimes(JSONObject json) throws JSONException {
        long wallTime = TracebackUtils.currentTimeMillis();
        json.put(ServerTimeSync.launchKey(), launchId);
        json.put(ServerTimeSync.elapsedKey(), TracebackUtils.elapsedRealtime());
        json.put(ServerTimeSync.wallTimeKey(), wallTime);
        json.put(WALL_TIME, wallTime);
    }
}
