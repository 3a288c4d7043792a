package com.dralatec.traceback.events;

import com.dralatec.traceback.IDralatecConnector;

/**
 * What became of one connector of the registry: the connector once it is loaded, the last
 * step it passed and, when it did not start, why (a {@link ConnectorResult}).
 */
final class ConnectorState {

    final String name;
    final IDralatecConnector connector;
    ConnectorStep step;
    int result;

    /** A connector that was loaded */
    ConnectorState(IDralatecConnector connector) {
        this.name = connector.getConnectorName();
        this.connector = connector;
        this.step = ConnectorStep.LOADED;
    }

    /** A connector that could not be loaded */
    ConnectorState(String name, int result) {
        this.name = name;
        this.connector = null;
        this.result = result;
    }

    synchronized void setStep(ConnectorStep step) {
        this.step = step;
    }

    synchronized void setResult(int result) {
        this.result = result;
    }

    /** Shuts the connector down if it was initialized, and marks it stopped */
    synchronized void stop() {
        if (step == ConnectorStep.INITIALIZED) {
            connector.shutdown();
            step = ConnectorStep.STOPPED;
        }
    }
}
