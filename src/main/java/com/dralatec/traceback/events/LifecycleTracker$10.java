package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

/*package*/ final class LifecycleTracker$10 extends SafeRunnable {
    private LifecycleTracker tracker;
    private Activity activity;
    private Bundle outState;

    LifecycleTracker$10(LifecycleTracker tracker, Activity activity, Bundle outState) {
        this.tracker = tracker;
        this.activity = activity;
        this.outState = outState;
    }

    @Override
    public final void safeRun() {
        if (LifecycleTracker.access$2200(tracker, activity)) {
            LifecycleTracker.access$2300(tracker).onActivitySaveInstanceState(activity, outState);
            if (outState != null) {
                outState.putBoolean(LifecycleTracker.access$1500(), LifecycleTracker.access$1800(tracker));
            }
            LifecycleTracker.access$1900(tracker, true);
        }
    }
}
