package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

final class FlushRunnable extends SafeRunnable {

    private FlushListener owner;

    FlushRunnable(FlushListener q$5) {
        super();
        this.owner = q$5;
    }

    @Override
    public final void safeRun() {
        this.owner.tracker.scheduleCheck(false);
    }
}
