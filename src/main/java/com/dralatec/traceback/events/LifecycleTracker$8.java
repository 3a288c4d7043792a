package com.dralatec.traceback.events;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

/*package*/ final class LifecycleTracker$8 extends SafeRunnable {
    private LifecycleTracker tracker;
    private Activity activity;

    LifecycleTracker$8(LifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (LifecycleTracker.access$2200(tracker, activity)) {
            LifecycleTracker.access$2300(tracker).onActivityStopped(activity);
            if (LifecycleTracker.access$1300(tracker) &&
                    !LifecycleTracker.access$1200(tracker) &&
                    LifecycleTracker.access$1800(tracker) &&
                    activity.isFinishing()) {
                tracker.handleActivityFinishing(activity);
            }
        }
    }
}
