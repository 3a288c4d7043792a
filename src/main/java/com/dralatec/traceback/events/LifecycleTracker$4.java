package com.dralatec.traceback.events;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

/*package*/ final class LifecycleTracker$4 extends SafeRunnable {
    private LifecycleTracker tracker;
    private Activity activity;

    LifecycleTracker$4(LifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (LifecycleTracker.access$2200(tracker, activity)) {
            LifecycleTracker.access$2300(tracker).onActivityResumed(activity);
            LifecycleTracker.access$1900(tracker, false);
            LifecycleTracker.access$1700(tracker, true);
            if ((!LifecycleTracker.access$1800(tracker) ||
                    LifecycleTracker.access$1600(tracker)) &&
                    !activity.isFinishing()) {
                tracker.handleActivityShown(activity, LifecycleTracker.access$2400(activity));
            }
            LifecycleTracker.access$1400(tracker, false);
        }
    }
}
