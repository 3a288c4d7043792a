/*
 * Tracks which Android activity is current and whether the app is in the foreground, and forwards
 * activity lifecycle events to registered listeners. getInstance lazily builds one shared tracker.
 * On API 14 and up it is a variant that registers itself for application lifecycle callbacks;
 * otherwise it is a variant that queries running processes on demand. attach must be called before
 * the tracker reports anything. The callback variant counts started activities in a weak map: the
 * first start is a return to the foreground and the last stop is a move to the background, unless
 * a configuration change is in progress. Listeners live in a shared set and are copied before each
 * dispatch.
 */
package com.dralatec.traceback.events;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base for both tracker variants; the private constructor means only the nested subclasses can
 * extend it.
 */
public abstract class ActivityTracker {

    /**
     * Key passed to CharCipher.apply and also mixed into each char in decodeString.
     */
    private static long stringKey = -5289488561524903519L;

    private ActivityTracker() {}

    /**
     * Synchronized on the class so concurrent first calls create only one instance; the variant
     * chosen depends on the running SDK level and is kept for the life of the process.
     */
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new CallbackActivityMonitor();
            } else {
                instance = new LegacyActivityMonitor();
                LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern());
            }
        }
        return instance;
    }

    private static ActivityTracker instance;

    public abstract void attach(Application app, Activity currActivity);

    public abstract Activity getCurrentActivity();

    public abstract boolean isAppInForeground();

    /**
     * Set from the stopping activity's isChangingConfigurations. A stop followed by a start during
     * a configuration change is then not reported as a background or foreground switch.
     */
    boolean changingConfigurations = false;

    public final synchronized void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a copy so listeners are notified from a snapshot and may add or remove themselves
     * during dispatch without a ConcurrentModificationException.
     */
    protected final synchronized List<LifecycleListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Because this is a set, adding the same listener twice keeps one entry, so it is notified
     * once per event.
     */
    private Set<LifecycleListener> listeners = new HashSet<>();

    /**
     * Runs the chars through CharCipher with stringKey. It then XORs each char from index 4 on
     * with the char at i % 4 and with (i - 4) times stringKey, and drops the first four chars from
     * the result. Example: at i = 5 the char is mixed with decoded[1] and 1 * stringKey.
     */
    private static String decodeString(String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] decoded = CharCipher.apply(stringKey, chars);
        // The first four chars serve as a per-string key for the rest
        for (int i = 4; i < decoded.length; i++) {
            // The XOR is computed as a long because stringKey is a long; the cast keeps only the
            // low 16 bits.
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * stringKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class CallbackActivityMonitor extends ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Source chars read by decode, addressed by offset and length.
         */
        private static char[] encodedChars = {};
        private static long charKey = -7151793201679454487L;

        /**
         * Weak references so the tracker does not keep the activity or application alive; get()
         * returns null once they are collected.
         */
        private WeakReference<Activity> currentActivity;
        private WeakReference<Application> application;

        /**
         * Only key presence matters, since values are always true; entries disappear once their
         * activity is garbage-collected.
         */
        private Map<Activity, Boolean> startedActivities = new WeakHashMap<Activity, Boolean>();

        private CallbackActivityMonitor() {
            super();
        }

        @Override
        public final void attach(Application app, Activity currActivity) {
            synchronized (this) {
                // Only the first attach takes effect; later calls, even with another app, are
                // ignored, so callbacks are registered once.
                if (application == null) {
                    application = new WeakReference<>(app);
                    // Seeds state with the activity already running, since callbacks only report
                    // events after registration; isAppInForeground is then true immediately.
                    if(currActivity != null) {
                        currentActivity = new WeakReference<>(currActivity);
                        DeviceInfo.putScreenMetrics(currActivity);
                        synchronized (this) {
                            startedActivities.put(currActivity, true);
                        }
                    }
                    app.registerActivityLifecycleCallbacks(this);
                }
            }
        }

        @Override
        public final Activity getCurrentActivity() {
            // Null if no activity was ever recorded or the recorded one has been collected.
            return currentActivity != null ? currentActivity.get() : null;
        }

        @Override
        public final synchronized boolean isAppInForeground() {
            // True while at least one started activity remains in the map, including activities of
            // the excluded class.
            return startedActivities.size() > 0;
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 123, 18).intern() + activity);

            try {
                // Only fills currentActivity if nothing was set yet; notifyAll wakes any threads
                // waiting on the ActivityTracker.class monitor.
                synchronized (ActivityTracker.class) {
                    if (currentActivity == null) {
                        currentActivity = new WeakReference<>(activity);
                        DeviceInfo.putScreenMetrics(activity);
                        ActivityTracker.class.notifyAll();
                    }
                }

                for (LifecycleListener l : getListeners()) {
                    l.onActivityCreated(activity, savedInstanceState);
                }
            } catch (Exception e) {
                // Exceptions from listeners or screen metrics are logged here rather than thrown
                // back into the platform's lifecycle dispatch.
                ErrorReporter.logError(decode('\u2ad3', 0, 37).intern(), decode('\0', 141, 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 167, 18).intern() + activity);

            try {
                if (currentActivity == null) {
                    currentActivity = new WeakReference<>(activity);
                    DeviceInfo.putScreenMetrics(activity);
                }
                synchronized (this) {
                    // Added before the size check below, so the first start in an empty map yields
                    // a size of 1.
                    startedActivities.put(activity, true);
                }
                for (LifecycleListener l : getListeners()) {
                    l.onActivityStarted(activity);
                }

                // Activities of the excluded class don't count towards foreground tracking
                if (!activity.getLocalClassName().equals(decode('\u3371', 185, 43).intern())) {
                    synchronized(this) {
                        // Example: with nothing started, A starts, giving size 1 with no
                        // configuration change, so a foreground event fires. On rotation, A stops
                        // with the flag true (size 0, no background event); then the new A starts
                        // at size 1, but the flag suppresses the foreground event.
                        if (startedActivities.size() == 1 && (!changingConfigurations)) {
                            // The app has just been foregrounded
                            notifyAppReturnedToForeground(activity);
                            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\u7f6f', 228, 17).intern());
                        } else {
                            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 245, 16).intern());
                        }
                    }
                }

            } catch (Exception e) {
                ErrorReporter.logError(decode('\u2ad3', 0, 37).intern(), decode('\u3763', 261, 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\u564d', 37, 18).intern() + activity);
            try {
                // Unlike created and started, resume always replaces currentActivity, so it
                // follows the most recently resumed activity.
                currentActivity = new WeakReference<>(activity);
                DeviceInfo.putScreenMetrics(activity);

                for (LifecycleListener l : getListeners()) {
                    l.onActivityResumed(activity);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decode('\u2ad3', 0, 37).intern(), decode('\0', 55, 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\u6cb9', 81, 17).intern() + activity);
            try {
                for (LifecycleListener l : getListeners()) {
                    l.onActivityPaused(activity);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decode('\u2ad3', 0, 37).intern(), decode('\uca08', 98, 25).intern(), e, false);
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 287, 18).intern() + activity);
            try {
                for (LifecycleListener l : getListeners()) {
                    l.onActivityStopped(activity);
                }

                // -1 means no count was taken because the activity was not tracked or is of the
                // excluded class; in that case no background decision is made.
                int numStarted = -1;
                // Stored on every stop so the next start can tell whether this stop was part of a
                // configuration change.
                changingConfigurations = activity.isChangingConfigurations();

                // Activities of the excluded class don't count towards foreground tracking
                synchronized (this) {
                    // remove returns null for an activity that was never recorded as started, for
                    // example one started before attach that was not passed to it.
                    if (startedActivities.remove(activity) != null && !activity.getLocalClassName().equals(decode('\u3371', 185, 43).intern())) {
                        numStarted = startedActivities.size();
                    }
                }

                if (numStarted >= 0) {
                    // Example: with two activities started, one stops, so numStarted is 1 and
                    // nothing fires; when the last stops normally it is 0 and the background event
                    // fires.
                    if (numStarted == 0 && (!changingConfigurations)) {
                        // The app has just been sent to background
                        notifyAppSentToBackground(activity);
                        LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\u1373', 305, 17).intern());
                    } else {
                        LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 245, 16).intern());
                    }
                }

            } catch (Exception e) {
                ErrorReporter.logError(decode('\u2ad3', 0, 37).intern(), decode('\u2393', 322, 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 348, 28).intern() + activity);
            try {
                for (LifecycleListener l : getListeners()) {
                    l.onActivitySaveInstanceState(activity, outState);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decode('\u2ad3', 0, 37).intern(), decode('\0', 376, 36).intern(), e, false);
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\ue5e6', 412, 20).intern() + activity);
            try {
                for (LifecycleListener l : getListeners()) {
                    l.onActivityDestroyed(activity);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decode('\u2ad3', 0, 37).intern(), decode('\0', 432, 28).intern(), e, false);
            }
        }

        private void notifyAppSentToBackground(Activity activity) {
            for (LifecycleListener l : getListeners()) {
                l.onAppSentToBackground(activity);
            }
        }

        /**
         * Called while holding this tracker's lock from onActivityStarted, so listeners run under
         * that lock.
         */
        private void notifyAppReturnedToForeground(Activity activity) {
            for (LifecycleListener l : getListeners()) {
                l.onAppReturnedToForeground(activity);
            }
        }

        /**
         * Builds length chars from encodedChars starting at offset, XORing each with i times
         * charKey (cut to 16 bits) and with key; offset + length must lie within encodedChars.
         */
        private static String decode(char key, int offset, int length) {
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (encodedChars[offset + i] ^ i * charKey ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Variant without lifecycle callbacks: it keeps only an application context and answers
     * foreground queries by polling the running process list.
     */
    static final class LegacyActivityMonitor extends ActivityTracker {

        private static long stringKey = 3212155812758490491L;

        private LegacyActivityMonitor() {
            super();
        }

        @Override
        public final synchronized void attach(Application app, Activity currActivity) {
            // Prefers the application's context and falls back to the activity's application
            // context; if both are null, appContext keeps its previous value.
            if (app != null) {
                appContext = app.getApplicationContext();
            } else if (currActivity != null) {
                appContext = currActivity.getApplicationContext();
            }
        }

        @Override
        public final Activity getCurrentActivity() {
            // Always null, because this variant has no callbacks from which to learn the current
            // activity.
            return null;
        }


        @Override
        public final boolean isAppInForeground() {
            boolean result = false;

            // Requires attach to have set appContext first.
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(decodeString("")
                    .intern());
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses can return null, in which case the result stays false.
            if (procInfos != null) {
                final String packageName = appContext.getPackageName();
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    // Only a process named exactly as the package and ranked IMPORTANCE_FOREGROUND
                    // counts; the app's other processes with different names do not.
                    if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                            procInfo.processName.equals(packageName)) {
                        result = true;
                        break;
                    }
                }
            }

            return result;
        }

        /**
         * Same scheme as the outer decodeString, but it uses this class's own stringKey, which
         * hides the outer field.
         */
        private static String decodeString(String s) {
            char[] chars = s != null ? s.toCharArray() : null;
            char[] decoded = CharCipher.apply(stringKey, chars);
            // The first four chars serve as a per-string key for the rest
            for (int i = 4; i < decoded.length; i++) {
                decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * stringKey);
            }
            return new String(decoded, 4, decoded.length - 4);
        }

        /**
         * Null until attach receives a non-null app or activity.
         */
        private Context appContext;
    }

}
