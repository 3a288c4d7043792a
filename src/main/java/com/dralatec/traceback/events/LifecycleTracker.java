package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Bundle;

/**
 * Follows the activities that {@link #matches(Activity)} selects: hands their lifecycle events to a listener,
 * reports the ad of such an activity as shown when it resumes and as finishing when it goes. Whether the ad
 * was shown is kept in the activity's saved state, so a re-created activity does not show it again.
 * Each event is handled on the main thread by one of the LifecycleTracker$N runnables.
 */
abstract class LifecycleTracker implements LifecycleListener {

    private static final String SHOWN_KEY = "com.dralatec.traceback.ad_shown";

    private final LifecycleListener listener;
    // whether events are handled: between start() and stop()
    private boolean started;
    // whether the ad is reported finishing only when its activity is destroyed, not when it stops
    private boolean closeOnDestroyOnly;
    // whether the current activity was re-created from a saved state
    private boolean restored;
    // whether the ad is reported shown on every resume
    private boolean showOnEveryResume;
    private boolean visible;
    private boolean shown;
    private boolean stateSaved;

    LifecycleTracker(LifecycleListener listener) {
        this.listener = listener;
    }

    /** Whether the tracker follows the activity */
    abstract boolean matches(Activity activity);

    /** Reports the ad of the activity as shown under the key */
    abstract void show(Activity activity, String key);

    /** Reports the ad of the activity as closed */
    abstract void close(Activity activity);

    final void handleActivityShown(Activity activity, String key) {
        shown = true;
        show(activity, key);
    }

    final void handleActivityFinishing(Activity activity) {
        shown = false;
        close(activity);
    }

    final synchronized void start() {
        started = true;
        ActivityTracker.getInstance().addListener(this);
    }

    final synchronized void stop() {
        started = false;
        ActivityTracker.getInstance().removeListener(this);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$5(this, activity, savedInstanceState));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$1(this, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$4(this, activity));
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$9(this, activity));
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$8(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$10(this, activity, outState));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$7(this, activity));
    }

    @Override
    public final void onAppSentToBackground(Activity activity) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$3(this, activity));
    }

    @Override
    public final void onAppReturnedToForeground(Activity activity) {
        ThreadHelper.runOnMainThread(new LifecycleTracker$2(this, activity));
    }

    static boolean access$1200(LifecycleTracker tracker) {
        return tracker.closeOnDestroyOnly;
    }

    static boolean access$1300(LifecycleTracker tracker) {
        return tracker.started;
    }

    static void access$1400(LifecycleTracker tracker, boolean restored) {
        tracker.restored = restored;
    }

    static String access$1500() {
        return SHOWN_KEY;
    }

    static boolean access$1600(LifecycleTracker tracker) {
        return tracker.showOnEveryResume;
    }

    static void access$1700(LifecycleTracker tracker, boolean visible) {
        tracker.visible = visible;
    }

    static boolean access$1800(LifecycleTracker tracker) {
        return tracker.shown;
    }

    static void access$1900(LifecycleTracker tracker, boolean stateSaved) {
        tracker.stateSaved = stateSaved;
    }

    // A new activity starts with no saved state
    static void access$2000(LifecycleTracker tracker) {
        tracker.stateSaved = false;
        tracker.restored = false;
    }

    static void access$2100(LifecycleTracker tracker, boolean shown) {
        tracker.shown = shown;
    }

    static boolean access$2200(LifecycleTracker tracker, Activity activity) {
        return tracker.started && tracker.matches(activity);
    }

    static LifecycleListener access$2300(LifecycleTracker tracker) {
        return tracker.listener;
    }

    // The key an ad shown in the activity is reported under
    static String access$2400(Activity activity) {
        return AdHandlerRegistry.keyOf(activity);
    }
}
