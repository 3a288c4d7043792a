package com.dralatec.traceback.events;

import org.json.JSONObject;

/**
 * Base of the parts of the controller's configuration: holds the {@link SettingsStore} and the config JSON
 * that {@link #updateConfig(JSONObject)} replaces.
 */
public abstract class BaseConfig {

    private SettingsStore settings;
    private JSONObject config = new JSONObject();

    final synchronized void setSettings(SettingsStore settings) {
        this.settings = settings;
    }

    final synchronized SettingsStore getSettings() {
        return settings;
    }

    final synchronized JSONObject getConfig() {
        return config;
    }

    public synchronized void updateConfig(JSONObject json) {
        this.config = json;
    }
}
