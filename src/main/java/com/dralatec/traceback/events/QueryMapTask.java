/*
 * Runs a store query and hands the resulting map to the callback, both on the thread that runs
 * this task.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Background task for {@link AsyncKeyValueStore#queryMapAsync(String, AsyncKeyValueStore.MapCallback)}.
 */
final class QueryMapTask extends SafeRunnable {
    private AsyncKeyValueStore outer;
    private String query;
    private AsyncKeyValueStore.MapCallback callback;

    QueryMapTask(final AsyncKeyValueStore kv, final String query, final AsyncKeyValueStore.MapCallback callback) {
        outer = kv;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // The query and the callback run back to back here, so the callback never runs on the
        // caller's thread.
        callback.onMap(outer.query(query));
    }
}
