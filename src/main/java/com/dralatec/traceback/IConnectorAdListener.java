/*
 * Declares a connector's ad listener: its connector, context, agent and session config, and the
 * steps that set up, register, unregister and destroy its listeners. Expanders added here
 * contribute data to the events it sends.
 */
package com.dralatec.traceback;

import android.content.Context;

import com.dralatec.traceback.events.SessionIdHolder;

import org.json.JSONObject;

/**
 * The ad listener of a connector: sets up the listeners on the SDK's ads and forwards their events.
 */
public interface IConnectorAdListener {

    DralatecConnector getConnector();

    Context getContext();

    IAgent getAgent();

    void setConfig(SessionIdHolder config);

    void setupListeners();

    void register();

    void unregisterFromAllEvents();

    void destroy();

    void addEventExpander(ConnectorEventExpander eventExpander);

    /**
     * The deprecated setup and remove calls pair up for activity, window view and view listeners,
     * each taking the original JSON.
     */
    @Deprecated
    void setupActivityListener(JSONObject origJson);

    @Deprecated
    void removeActivityListener(JSONObject origJson);

    @Deprecated
    void setupWindowViewListener(JSONObject origJson);

    @Deprecated
    void removeWindowViewListener(JSONObject origJson);

    @Deprecated
    void setupViewListeners(JSONObject origJson);

    @Deprecated
    void setupViewListeners(JSONObject origJson, ViewFilter viewFilter);

    @Deprecated
    void removeViewListeners(JSONObject origJson);
}
