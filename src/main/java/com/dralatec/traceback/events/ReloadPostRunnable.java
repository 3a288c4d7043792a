package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs the callback of a (re)load on the connector thread, after the connectors it started.
 */
final class ReloadPostRunnable extends SafeRunnable {
    final ReloadPostTask owner;

    ReloadPostRunnable(ReloadPostTask owner) {
        this.owner = owner;
    }

    @Override
    public void safeRun() {
        owner.owner.callback.run();
    }
}
