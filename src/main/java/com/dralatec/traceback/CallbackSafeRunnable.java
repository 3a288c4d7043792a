package com.dralatec.traceback;

/**
 * A {@link SafeRunnable} for a callback of an ad SDK, handed to the connector's ad listener
 * (ConnectorAdBridge.onCallbackReceived) to run on the connector thread.
 */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
