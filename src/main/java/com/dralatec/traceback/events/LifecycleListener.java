package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the activity lifecycle events that {@link ActivityTracker} forwards, and the app's moves
 * between foreground and background.
 */
public interface LifecycleListener {

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);

    void onAppSentToBackground(Activity activity);

    void onAppReturnedToForeground(Activity activity);
}
