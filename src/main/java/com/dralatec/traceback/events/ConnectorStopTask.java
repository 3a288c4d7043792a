/*
 * Maps the connector's own name through the manager's aliases to its registry name, and stops the
 * state kept under that name.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.IDralatecConnector;
import com.dralatec.traceback.SafeRunnable;

/**
 * Stops a connector that the config now excludes, on the connector thread.
 */
final class ConnectorStopTask extends SafeRunnable {
    final ConnectorManager manager;
    final IDralatecConnector connector;

    ConnectorStopTask(ConnectorManager manager, IDralatecConnector connector) {
        this.manager = manager;
        this.connector = connector;
    }

    @Override
    public void safeRun() {
        String registryName = manager.connectorAliases.get(connector.getConnectorName());
        // ConnectorState.stop shuts down only from INITIALIZED, so a connector that was skipped or
        // already stopped is left as it is.
        manager.getStates().get(registryName).stop();
    }
}
