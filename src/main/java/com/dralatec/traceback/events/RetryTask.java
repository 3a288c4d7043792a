/*
 * Repeats the attribution request while one has been made but no data has arrived yet, counting
 * each attempt on the owner.
 */
package com.dralatec.traceback.events;

import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class RetryTask extends SafeRunnable {

    private AttributionListener2 listener;
    private SingularAttribution owner;

    RetryTask(SingularAttribution owner, AttributionListener2 attributionListener){
        this.owner = owner;
        this.listener = attributionListener;
    }

    @Override
    public void safeRun() {
        if (this.owner.attributionRequested && !this.owner.attributed) {
            try {
                this.owner.attempts++;
                SingularAttribution.requestAttribution(this.owner, this.listener);
            } catch (Exception e) {
                // Only a RuntimeException reschedules this task, five seconds later, and only
                // while fewer than 20 attempts have been made. Any other exception ends the
                // retries.
                if (e instanceof RuntimeException && this.owner.attempts < 20) {
                    (new Handler()).postDelayed(this, 5000L);
                }
            }
        }
    }
}
