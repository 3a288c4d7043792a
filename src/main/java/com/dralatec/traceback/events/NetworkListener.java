package com.dralatec.traceback.events;

/**
 * Told by {@link NetworkReceiver} when the network is back.
 */
public interface NetworkListener {

    void onStateChanged();
}
