package com.dralatec.traceback.events;

import com.dralatec.traceback.IDralatecConnector;

/**
 * What became of one connector of the registry: the connector once it is loaded and the last
 * step it passed.
 */
final class ConnectorState {

    final IDralatecConnector connector;
    ConnectorStep step;

    /** A connector that was loaded */
    ConnectorState(IDralatecConnector connector) {
        this.connector = connector;
        this.step = ConnectorStep.LOADED;
    }

    /** A connector that could not be loaded */
    ConnectorState(String name, int result) {
        this.connector = null;
    }

    synchronized void setStep(ConnectorStep step) {
        this.step = step;
    }

    /** Why the connector did not start (a {@link ConnectorResult}); it is not kept */
    synchronized void setResult(int result) {
    }

    /** Shuts the connector down if it was initialized, and marks it stopped */
    synchronized void stop() {
        if (step == ConnectorStep.INITIALIZED) {
            connector.shutdown();
            step = ConnectorStep.STOPPED;
        }
    }
}
