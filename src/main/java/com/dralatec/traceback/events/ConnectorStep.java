package com.dralatec.traceback.events;

/**
 * The steps a loaded connector passes.
 */
enum ConnectorStep {

    /** Created from its class */
    LOADED,

    /** Initialized on the connector thread */
    INITIALIZED,

    /** Not started: its SDK is off or the config excludes it */
    SKIPPED,

    /** Shut down */
    STOPPED
}
