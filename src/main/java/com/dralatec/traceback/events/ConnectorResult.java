package com.dralatec.traceback.events;

/**
 * Why a connector did not start; a connector that had none of these has result 0.
 */
final class ConnectorResult {

    /** The ad SDK is in the app but the connector's class is not */
    static final int NOT_FOUND = 1;

    /** The connector's class could not be created */
    static final int INSTANTIATION_FAILED = 2;

    /** The version of the ad SDK is out of the connector's range */
    static final int SDK_VERSION_MISMATCH = 3;

    /** The connector needs a newer agent */
    static final int AGENT_VERSION_TOO_LOW = 4;

    /** The connector threw while it initialized */
    static final int INITIALIZATION_FAILED = 5;

    private ConnectorResult() {
    }
}
