/*
 * Schedules a non-immediate send check, so a newly stored event is sent after the delay chosen by
 * DelayedCheckCallback.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

final class FlushRunnable extends SafeRunnable {

    private FlushListener owner;

    FlushRunnable(FlushListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        this.owner.tracker.scheduleCheck(false);
    }
}
