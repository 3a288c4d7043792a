/*
 * Carries one key/value pair from putAsync onto the shared background handler thread, where
 * safeRun stores it through the owning store's synchronous put.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Background task for {@link AsyncKeyValueStore#putAsync(String, String)}.
 */
final class PutAsyncTask extends SafeRunnable {
    private AsyncKeyValueStore.DoneCallback callback;

    private AsyncKeyValueStore outer;

    private String key;

    private String value;

    PutAsyncTask(final AsyncKeyValueStore kv, final String key, final String value) {
        outer = kv;
        this.key = key;
        this.value = value;
        this.callback = null;
    }

    @Override
    public final void safeRun() {
        // Runs on the single handler thread, so writes posted earlier finish first.
        this.outer.put(this.key, this.value);
    }
}
