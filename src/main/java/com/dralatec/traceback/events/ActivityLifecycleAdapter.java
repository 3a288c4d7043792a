/*
 * Gives nine LifecycleListener callbacks empty bodies: seven for each activity's lifecycle and two
 * for the app moving between background and foreground. A listener such as ActivityListener then
 * overrides only what it needs.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Bundle;

/**
 * A {@link LifecycleListener} that ignores every event; users override the ones they need.
 */
public class ActivityLifecycleAdapter implements LifecycleListener {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Both app-level callbacks also receive an Activity, so an override can tell which activity
     * was involved in the move.
     */
    @Override
    public void onAppSentToBackground(Activity activity) {
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
    }
}
