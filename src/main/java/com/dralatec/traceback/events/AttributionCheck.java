/*
 * Asks the Adjust SDK once for its current attribution and, if one exists, delivers it to the
 * listener on the main thread through AttributionDelivery. It then clears the fetcher's handler
 * and retryRunnable. If no attribution exists yet, it reschedules the fetcher's retryRunnable five
 * seconds later, provided retryEnabled is still set. It shares these package-private fields with
 * AttributionFetcher, so start must assign retryRunnable before this check runs.
 */
package com.dralatec.traceback.events;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.SafeRunnable;

final class AttributionCheck extends SafeRunnable {
    private AttributionFetcher owner;
    private AttributionListener2 listener;

    AttributionCheck(AttributionFetcher owner, AttributionListener2 listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public final void safeRun() {
        try {
            AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
            if (attribution != null) {
                if (attribution != null) {
                    ThreadHelper.runOnMainThread(new AttributionDelivery(this.owner, this.listener, attribution));
                }

                this.owner.handler = null;
                this.owner.retryRunnable = null;
            } else {
                // The class-wide lock keeps the retryEnabled read and the repost as one step
                // against other code that locks AttributionFetcher.class.
                synchronized (AttributionFetcher.class) {
                    if (this.owner.retryEnabled) {
                        this.owner.handler.postDelayed(this.owner.retryRunnable, 5000L);
                    }
                }
            }
        } catch (Throwable e) {
            //ignore for safety
        }

    }
}
