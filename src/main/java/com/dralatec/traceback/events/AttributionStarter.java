package com.dralatec.traceback.events;

import android.content.Context;

/**
 * A source of install attribution (an attribution SDK or the install referrer) that AnalyticsTracker starts.
 */
interface AttributionStarter {

    /** Starts reading the attribution; the listener gets it once it is there */
    void start(Context context, AttributionListener2 listener);
}
