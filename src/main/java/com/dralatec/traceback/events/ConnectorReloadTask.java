package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Queued on the worker after the load tasks of one (re)load, so it runs when all of them
 * have run; it follows their init tasks to the main thread, and from there their start
 * runnables to the connector thread, where the callback runs last.
 */
final class ConnectorReloadTask extends SafeRunnable {
    final ConnectorManager manager;
    final Runnable callback;

    ConnectorReloadTask(ConnectorManager manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void safeRun() {
        ThreadHelper.runOnMainThread(new ReloadPostTask(this));
    }
}
