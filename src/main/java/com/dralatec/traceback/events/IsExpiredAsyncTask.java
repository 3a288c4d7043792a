/*
 * Checks whether a stored key is older than the given age and passes that boolean to the callback.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Background task for {@link AsyncKeyValueStore#isExpiredAsync(String, long, AsyncKeyValueStore.BooleanCallback)}.
 */
final class IsExpiredAsyncTask extends SafeRunnable {
    private AsyncKeyValueStore outer;
    private String key;
    private long expiryMilliseconds;
    private AsyncKeyValueStore.BooleanCallback callback;

    IsExpiredAsyncTask(final AsyncKeyValueStore kv, final String key, final long expiryMilliseconds,
                       final AsyncKeyValueStore.BooleanCallback callback) {
        outer = kv;
        this.key = key;
        this.expiryMilliseconds = expiryMilliseconds;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Unlike GetAsyncTask, the result is not moved to the main thread: the callback runs on
        // whatever thread runs this task.
        callback.onBoolean(outer.isExpired(key, expiryMilliseconds));
    }
}
