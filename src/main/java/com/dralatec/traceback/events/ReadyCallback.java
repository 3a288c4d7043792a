/*
 * Retries a request when the NetworkReceiver reports a state change: it removes itself and sends
 * the stored callback and loader back through Dispatcher.dispatch.
 */
package com.dralatec.traceback.events;

final class ReadyCallback implements NetworkListener {
    private ResponseCallback callback;
    private Dispatcher.Loader loader;
    ReadyCallback(BackgroundTask backgroundTask, ResponseCallback callback, Dispatcher.Loader loader) {
        owner = backgroundTask;
        this.callback = callback;
        this.loader = loader;
    }

    @Override
    public final void onStateChanged() {

        // Removed first, so one state change triggers one retry; if the device is still offline,
        // the new task registers a new ReadyCallback.
        owner.owner.networkReceiver.removeListener(this);
        owner.owner.dispatch(callback, loader);
    }

    private BackgroundTask owner;

}
