/*
 * Subclasses choose the activities and say what showing and closing an ad means; this class
 * decides when each happens. start and stop add and remove the tracker as an ActivityTracker
 * listener and set the started flag that every runnable checks. The shown flag is the shared state
 * that prevents double reports: a resume reports only while it is false, and a finishing stop or
 * destroy reports only while it is true and then clears it. Creation resets the per-activity flags
 * and restores shown from a saved Bundle.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

/**
 * Follows the activities that {@link #matches(Activity)} selects: hands their lifecycle events to a listener,
 * reports the ad of such an activity as shown when it resumes and as finishing when it goes. Whether the ad
 * was shown is kept in the activity's saved state, so a re-created activity does not show it again.
 * Each event is handled on the main thread by one of the runnables below.
 */
abstract class LifecycleTracker implements LifecycleListener {

    /**
     * Bundle key written when the activity saves its state and read back when it is created; it is
     * prefixed with the SDK's package name.
     */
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
    /**
     * Set false on creation, and true on each resume and on a restore whose ad was shown.
     */
    private boolean visible;
    /**
     * True from a reported show until a reported close. It decides whether a resume shows the ad
     * and whether a stop or destroy closes it.
     */
    private boolean shown;
    /**
     * Set when the activity saves its state, and cleared on creation and on every resume.
     */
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

    /**
     * Sets shown before calling the subclass, so the flag already reads true while show runs.
     */
    final void handleActivityShown(Activity activity, String key) {
        shown = true;
        show(activity, key);
    }

    /**
     * Clearing shown here keeps the destroy that follows a finishing stop from closing the ad a
     * second time.
     */
    final void handleActivityFinishing(Activity activity) {
        shown = false;
        close(activity);
    }

    /**
     * Setting started together with registration means events pass follows only while the tracker
     * is registered.
     */
    final synchronized void start() {
        started = true;
        ActivityTracker.getInstance().addListener(this);
    }

    /**
     * Runnables queued before stop but run after it see started false and do nothing.
     */
    final synchronized void stop() {
        started = false;
        ActivityTracker.getInstance().removeListener(this);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each callback only posts a runnable. All reads and writes of the tracker's fields happen
        // inside those runnables, on the main thread.
        ThreadHelper.runOnMainThread(new CreatedRunnable(this, activity, savedInstanceState));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ThreadHelper.runOnMainThread(new StartedRunnable(this, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ThreadHelper.runOnMainThread(new ResumedRunnable(this, activity));
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        ThreadHelper.runOnMainThread(new PausedRunnable(this, activity));
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ThreadHelper.runOnMainThread(new StoppedRunnable(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ThreadHelper.runOnMainThread(new SaveStateRunnable(this, activity, outState));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        ThreadHelper.runOnMainThread(new DestroyedRunnable(this, activity));
    }

    @Override
    public final void onAppSentToBackground(Activity activity) {
        ThreadHelper.runOnMainThread(new SentToBackgroundRunnable(this, activity));
    }

    @Override
    public final void onAppReturnedToForeground(Activity activity) {
        ThreadHelper.runOnMainThread(new ReturnedToForegroundRunnable(this, activity));
    }

    /**
     * Static accessors, one per field, through which the nested runnables read and write the
     * tracker's private state.
     */
    static boolean closesOnDestroyOnly(LifecycleTracker tracker) {
        return tracker.closeOnDestroyOnly;
    }

    static boolean isStarted(LifecycleTracker tracker) {
        return tracker.started;
    }

    static void setRestored(LifecycleTracker tracker, boolean restored) {
        tracker.restored = restored;
    }

    static String shownKey() {
        return SHOWN_KEY;
    }

    static boolean showsOnEveryResume(LifecycleTracker tracker) {
        return tracker.showOnEveryResume;
    }

    static void setVisible(LifecycleTracker tracker, boolean visible) {
        tracker.visible = visible;
    }

    static boolean isShown(LifecycleTracker tracker) {
        return tracker.shown;
    }

    static void setStateSaved(LifecycleTracker tracker, boolean stateSaved) {
        tracker.stateSaved = stateSaved;
    }

    // A new activity starts with no saved state
    static void clearSavedState(LifecycleTracker tracker) {
        tracker.stateSaved = false;
        tracker.restored = false;
    }

    static void setShown(LifecycleTracker tracker, boolean shown) {
        tracker.shown = shown;
    }

    /**
     * Every runnable checks this first, so events of unmatched activities, or of a stopped
     * tracker, reach neither the listener nor the flags.
     */
    static boolean follows(LifecycleTracker tracker, Activity activity) {
        return tracker.started && tracker.matches(activity);
    }

    static LifecycleListener listenerOf(LifecycleTracker tracker) {
        return tracker.listener;
    }

    // The key an ad shown in the activity is reported under
    static String keyOf(Activity activity) {
        return AdHandlerRegistry.keyOf(activity);
    }

    private static final class CreatedRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;
        private Bundle savedInstanceState;

        CreatedRunnable(LifecycleTracker tracker, Activity activity, Bundle savedInstanceState) {
            this.tracker = tracker;
            this.activity = activity;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public final void safeRun() {
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onActivityCreated(activity, savedInstanceState);
                LifecycleTracker.clearSavedState(tracker);
                LifecycleTracker.setVisible(tracker, false);
                // A non-null bundle means the activity is being re-created. shown comes from the
                // value SaveStateRunnable wrote, and Bundle.getBoolean gives false when the key is
                // missing.
                if (savedInstanceState != null) {
                    LifecycleTracker.setShown(tracker, savedInstanceState.getBoolean(LifecycleTracker.shownKey()));
                    // A restored activity whose ad was already shown is treated as visible at
                    // once.
                    if (LifecycleTracker.isShown(tracker)) {
                        LifecycleTracker.setVisible(tracker, true);
                    }
                    LifecycleTracker.setRestored(tracker, true);
                } else {
                    // A fresh activity starts with shown false, so its first resume reports the
                    // ad.
                    LifecycleTracker.setShown(tracker, false);
                }
            }
        }
    }

    private static final class StartedRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;

        StartedRunnable(LifecycleTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        public final void safeRun() {
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onActivityStarted(activity);
            }
        }
    }

    private static final class ResumedRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;

        ResumedRunnable(LifecycleTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        public final void safeRun() {
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onActivityResumed(activity);
                // A resume makes any saved state stale, so stateSaved is cleared.
                LifecycleTracker.setStateSaved(tracker, false);
                LifecycleTracker.setVisible(tracker, true);
                // Reports when the ad is not yet shown or every resume should report, and never
                // for a finishing activity. Example: a new activity resumes with shown false and
                // reports. After a pause it resumes with shown true and does not. After a rotation
                // the bundle restores shown true, so the re-created activity does not report
                // again.
                if ((!LifecycleTracker.isShown(tracker) ||
                        LifecycleTracker.showsOnEveryResume(tracker)) &&
                        !activity.isFinishing()) {
                    tracker.handleActivityShown(activity, LifecycleTracker.keyOf(activity));
                }
                // restored holds only until the first resume after creation.
                LifecycleTracker.setRestored(tracker, false);
            }
        }
    }

    private static final class PausedRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;

        PausedRunnable(LifecycleTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        public final void safeRun() {
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onActivityPaused(activity);
            }
        }
    }

    private static final class StoppedRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;

        StoppedRunnable(LifecycleTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        public final void safeRun() {
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onActivityStopped(activity);
                // Closes on stop only when closing is not held back for destroy, the ad was shown
                // and the activity is finishing. A stop that only sends the activity to the
                // background leaves the ad open.
                if (LifecycleTracker.isStarted(tracker) &&
                        !LifecycleTracker.closesOnDestroyOnly(tracker) &&
                        LifecycleTracker.isShown(tracker) &&
                        activity.isFinishing()) {
                    tracker.handleActivityFinishing(activity);
                }
            }
        }
    }

    private static final class SaveStateRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;
        private Bundle outState;

        SaveStateRunnable(LifecycleTracker tracker, Activity activity, Bundle outState) {
            this.tracker = tracker;
            this.activity = activity;
            this.outState = outState;
        }

        @Override
        public final void safeRun() {
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onActivitySaveInstanceState(activity, outState);
                if (outState != null) {
                    // Writing shown into the bundle is what lets CreatedRunnable restore it if the
                    // system re-creates the activity.
                    outState.putBoolean(LifecycleTracker.shownKey(), LifecycleTracker.isShown(tracker));
                }
                LifecycleTracker.setStateSaved(tracker, true);
            }
        }
    }

    private static final class DestroyedRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;

        DestroyedRunnable(LifecycleTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        public final void safeRun() {
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onActivityDestroyed(activity);
                // Trackers that close only on destroy close here. If a finishing stop already
                // closed the ad, shown is false, so the destroy reports nothing a second time.
                if (LifecycleTracker.isStarted(tracker) &&
                        LifecycleTracker.isShown(tracker) &&
                        activity.isFinishing()) {
                    tracker.handleActivityFinishing(activity);
                }
            }
        }
    }

    private static final class SentToBackgroundRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;

        SentToBackgroundRunnable(LifecycleTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        public final void safeRun() {
            // Moves to the background and the foreground are only forwarded; they leave the ad
            // flags as they are.
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onAppSentToBackground(activity);
            }
        }
    }

    private static final class ReturnedToForegroundRunnable extends SafeRunnable {
        private LifecycleTracker tracker;
        private Activity activity;

        ReturnedToForegroundRunnable(LifecycleTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        public final void safeRun() {
            if (LifecycleTracker.follows(tracker, activity)) {
                LifecycleTracker.listenerOf(tracker).onAppReturnedToForeground(activity);
            }
        }
    }
}
