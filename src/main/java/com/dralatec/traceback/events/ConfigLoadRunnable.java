package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs when the connectors that a new config let in are loaded and started: hands them the
 * controller's current config, which came before they existed.
 */
final class ConfigLoadRunnable extends SafeRunnable {
    final ConfigLoadCallback callback;

    ConfigLoadRunnable(ConfigLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void safeRun() {
        ConnectorManager manager = callback.owner.manager;
        manager.applyConfig(manager.controller.getMetrics());
    }
}
