/*
 * Carries a key from removeAsync onto the shared background handler thread, where safeRun deletes
 * it through the store's synchronous remove.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Background task for {@link AsyncKeyValueStore#removeAsync(String)}.
 */
final class RemoveTask extends SafeRunnable {
    private AsyncKeyValueStore outer;
    private AsyncKeyValueStore.DoneCallback callback;

private String key;

RemoveTask(final AsyncKeyValueStore kv, final String key) {
		outer = kv;
		this.key = key;
		this.callback = null;
	}

@Override
	public final void safeRun() {
		outer.remove(key);
	}
}
