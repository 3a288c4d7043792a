package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

/*package*/ final class LifecycleTracker$5 extends SafeRunnable {
    private LifecycleTracker tracker;
    private Activity activity;
    private Bundle savedInstanceState;

    LifecycleTracker$5(LifecycleTracker tracker, Activity activity, Bundle savedInstanceState) {
        this.tracker = tracker;
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public final void safeRun() {
        if (LifecycleTracker.access$2200(tracker, activity)) {
            LifecycleTracker.access$2300(tracker).onActivityCreated(activity, savedInstanceState);
            LifecycleTracker.access$2000(tracker);
            LifecycleTracker.access$1700(tracker, false);
            if (savedInstanceState != null) {
                LifecycleTracker.access$2100(tracker, savedInstanceState.getBoolean(LifecycleTracker.access$1500()));
                if (LifecycleTracker.access$1800(tracker)) {
                    LifecycleTracker.access$1700(tracker, true);
                }
                LifecycleTracker.access$1400(tracker, true);
            } else {
                LifecycleTracker.access$2100(tracker, false);
            }
        }
    }
}
