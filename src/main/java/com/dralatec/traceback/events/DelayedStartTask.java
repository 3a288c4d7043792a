/*
 * Runs the first attribution attempt on the main thread, then schedules a RetryTask five seconds
 * later, which checks whether another attempt is still needed.
 */
package com.dralatec.traceback.events;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

final class DelayedStartTask extends SafeRunnable {


    private AttributionListener2 listener;
    private SingularAttribution owner;

    DelayedStartTask(SingularAttribution owner, AttributionListener2 attributionListener){
        this.owner = owner;
        this.listener = attributionListener;
    }

    @Override
    public void safeRun() {
        SingularAttribution.requestAttribution(owner, listener);
        new Handler(Looper.getMainLooper())
                .postDelayed(new RetryTask(owner, listener), 5000l);
    }

}
