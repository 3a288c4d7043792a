/*
 * Moves a key/value pair from putWithTimestampAsync onto the background handler thread, where
 * safeRun saves it plus its time stamp.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Background task for {@link AsyncKeyValueStore#putWithTimestampAsync(String, String)}.
 */
final class PutWithTimestampTask extends SafeRunnable {
    private AsyncKeyValueStore.DoneCallback callback;

    private AsyncKeyValueStore outer;

    private String key;

    private String value;

    PutWithTimestampTask(final AsyncKeyValueStore kv, final String key, final String value) {
        outer = kv;
        this.key = key;
        this.value = value;
        this.callback = null;
    }

    @Override
    public final void safeRun() {
        // Both writes run in this one task, so a later isExpiredAsync on this thread sees the
        // stamp.
        this.outer.putWithTimestamp(this.key, this.value);
    }
}
