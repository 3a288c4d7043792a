/*
 * Hands a string fetched by a GetAsyncTask to that task's StringCallback; safeRun makes the one
 * callback call with the value given at construction.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Background task for delivering {@link AsyncKeyValueStore#getAsync(String, AsyncKeyValueStore.StringCallback)} result.
 */
final class DeliverStringTask extends SafeRunnable {
    private GetAsyncTask task;

    private String value;

DeliverStringTask(final GetAsyncTask task, final String value) {
		this.task = task;
		this.value = value;
	}

@Override
	public final void safeRun() {
		// The callback is read from the task when this runs, not copied in the constructor.
		task.callback.onString(value);
	}
}
