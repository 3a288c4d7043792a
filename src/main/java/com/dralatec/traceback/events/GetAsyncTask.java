package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Background task for {@link AsyncKeyValueStore#getAsync(String, AsyncKeyValueStore.StringCallback)}:
 * reads the value and hands it to the callback on the main thread.
 */
final class GetAsyncTask extends SafeRunnable {
    AsyncKeyValueStore.StringCallback callback;
    private AsyncKeyValueStore store;
    private String key;

    GetAsyncTask(final AsyncKeyValueStore store, final String key, final AsyncKeyValueStore.StringCallback callback) {
        this.store = store;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        ThreadHelper.runOnMainThread(new DeliverStringTask(this, store.get(key)));
    }
}
