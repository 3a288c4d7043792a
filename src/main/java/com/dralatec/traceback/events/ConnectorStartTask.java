/*
 * Posted by ConnectorManager.start on its first call. It gives the manager a fresh exclusion list,
 * loads every registry connector against that list, then registers ConfigLoadCallback so the
 * controller can trigger a reload later.
 */
package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

final class ConnectorStartTask extends SafeRunnable {
    final ConnectorManager manager;
    final Context context;
    private Runnable runnable;

    ConnectorStartTask(ConnectorManager manager, Context context, Runnable runnable) {
        this.manager = manager;
        this.context = context;
        this.runnable = runnable;
    }

    @Override
    public void safeRun() {

            manager.connectorNames = TimeSource.newList();
            ConnectorManager.loadConnectors(manager, this.context, manager.connectorNames,
                    ComponentRegistry.getRegistryNames(), this.runnable);
            manager.controller.addListener(new ConfigLoadCallback(this), true);

    }
}
