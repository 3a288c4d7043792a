package com.dralatec.traceback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.events.InstallReferrerHandler;

/**
 * Receives the install referrer broadcast and keeps the referrer for the attribution tracker.
 */
public final class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        InstallReferrerHandler.storeReferrerFromIntent(context, intent);
    }
}
