/*
 * Only moves work onto the agent's connector handler by posting a ReloadPostRunnable that keeps a
 * reference to this task.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

final class ReloadPostTask extends SafeRunnable {
    final ConnectorReloadTask owner;

    ReloadPostTask(ConnectorReloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void safeRun() {
        owner.manager.agent.getConnectorHandler().post(new ReloadPostRunnable(this));
    }
}
