package com.dralatec.traceback.events;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.ViewFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad handlers of one connector's ad listener. Each handler watches the activities, window
 * views or views that its options name; when one shows up, the handler's displayer builds a
 * tracker for the ad's web views and reports the ad to the handler's listener.
 */
final class AdHandlerRegistry {

    // keys of a handler's options: the class names to watch, and the display options
    static final String CLASSES = "classes";
    static final String BASE_URL = "base_url";
    static final String TARGET_URL = "target_url";
    static final String ALLOWED_URLS = "allowed_urls";
    static final String CHECK_EMPTY = "check_empty";
    static final String TAG_VIEWS = "tag_views";
    static final String INLINE_ONLY = "inline_only";
    static final String ANIMATED = "animated";
    static final String SKIP_LAYOUT = "skip_layout";
    static final String PER_VIEW = "per_view";
    static final String AUTO_HIDE = "auto_hide";
    static final String RETAIN_VIEWS = "retain_views";

    private final List<AdHandler> handlers = new ArrayList<AdHandler>();

    synchronized void addHandler(AdHandler handler) {
        handlers.add(handler);
        handler.start();
    }

    void addActivityHandler(JSONObject options, IActivityAdListener listener, LifecycleListener lifecycle) {
        addHandler(new ActivityHandler(options, listener, lifecycle, new ActivityDisplayer()));
    }

    void addWindowViewHandler(JSONObject options, IWindowViewAdListener listener) {
        addHandler(new WindowViewHandler(options, listener));
    }

    void addViewHandler(JSONObject options, IViewAdListener listener) {
        addFilteredViewHandler(options, listener, null);
    }

    void addFilteredViewHandler(JSONObject options, IViewAdListener listener, ViewFilter filter) {
        addHandler(new ViewHandler(options, listener, filter));
    }

    void clearActivityHandlers() {
        clearHandlers(ActivityHandler.class);
    }

    void clearWindowViewHandlers() {
        clearHandlers(WindowViewHandler.class);
    }

    void clearViewHandlers() {
        clearHandlers(ViewHandler.class);
    }

    // Clears and removes the handlers of one kind
    private synchronized void clearHandlers(Class kind) {
        Iterator<AdHandler> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            AdHandler handler = iterator.next();
            if (handler.getClass() == kind) {
                handler.clear();
                iterator.remove();
            }
        }
    }

    /** The strings of an array of the options, or null when it has none */
    static List<String> stringList(JSONObject options, String key) {
        JSONArray array = options.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** Sets a displayer's options and listener from a handler's */
    static void setUp(AdDisplayer displayer, JSONObject options, IAdListener listener) {
        displayer.options.setBaseUrl(options.optString(BASE_URL, null))
                .setTargetUrl(options.optString(TARGET_URL, null))
                .setAllowedUrls(stringList(options, ALLOWED_URLS))
                .setCheckEmpty(options.optBoolean(CHECK_EMPTY))
                .setTagViews(options.optBoolean(TAG_VIEWS))
                .setInlineOnly(options.optBoolean(INLINE_ONLY))
                .setAnimated(options.optBoolean(ANIMATED))
                .setSkipLayout(options.optBoolean(SKIP_LAYOUT))
                .setPerView(options.optBoolean(PER_VIEW))
                .setAutoHide(options.optBoolean(AUTO_HIDE))
                .setRetainViews(options.optBoolean(RETAIN_VIEWS));
        displayer.setListener(listener);
    }

    /** The views of the named classes under a root, as the filter selects them */
    static List<View> findViews(View root, List<String> classNames, ViewFilter filter) {
        List<View> views = new ArrayList<View>();
        if (classNames != null) {
            for (String className : classNames) {
                try {
                    ViewFinder.findViews(root, Class.forName(className), true, false, filter, views);
                } catch (ClassNotFoundException e) {
                    // the app does not hold this view class
                }
            }
        }
        return views;
    }

    /** The web views under a root */
    static void collectWebViews(View root, List<WebView> into) {
        List<View> views = new ArrayList<View>();
        ViewFinder.findViews(root, WebView.class, true, false, null, views);
        for (View view : views) {
            into.add((WebView) view);
        }
    }

    /** The activity a context belongs to, or null */
    static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The key an ad shown in a context is reported under */
    static String keyOf(Object context) {
        return Integer.toHexString(context.hashCode());
    }

    /** Tracks the web views of ads shown in an activity */
    static final class ActivityAdTracker extends WebViewAdTracker<Activity> {
        @Override
        Activity createWrapper(WebView webView) {
            return activityOf(webView.getContext());
        }
    }

    /** Tracks the web views of ads shown in a window view */
    static final class WindowAdTracker extends WebViewAdTracker<View> {
        @Override
        View createWrapper(WebView webView) {
            return webView.getRootView();
        }
    }

    /** Shows ads through trackers of their web views, and lets go of the trackers on release */
    abstract static class TrackingDisplayer<T> extends AdDisplayer<T> {
        final List<WebViewAdTracker> trackers = new ArrayList<WebViewAdTracker>();

        abstract WebViewAdTracker newTracker();

        @Override
        WebViewAdTracker createHelper() {
            WebViewAdTracker tracker = newTracker();
            trackers.add(tracker);
            return tracker;
        }

        @Override
        @SuppressWarnings("unchecked")
        IAdListener<WebView, T> createListener() {
            return (IAdListener) this;
        }

        /** Lets go of the web views of every tracker */
        void release() {
            for (WebViewAdTracker tracker : trackers) {
                tracker.release();
            }
            trackers.clear();
        }
    }

    /** Shows the ads of activities; their web views are looked up under the activity's window */
    static class ActivityDisplayer extends TrackingDisplayer<Activity> {

        @Override
        WebViewAdTracker newTracker() {
            return new ActivityAdTracker();
        }

        @Override
        void collectWebViews(Activity activity, List<WebView> into) {
            AdHandlerRegistry.collectWebViews(getView(activity), into);
        }

        @Override
        View getView(Activity activity) {
            return activity.getWindow().getDecorView();
        }
    }

    /** Shows the ads in views of the named classes; their web views are looked up under those views */
    static final class ViewDisplayer extends ActivityDisplayer {
        private final List<String> classNames;
        private final ViewFilter filter;

        ViewDisplayer(List<String> classNames, ViewFilter filter) {
            this.classNames = classNames;
            this.filter = filter;
        }

        @Override
        void collectWebViews(Activity activity, List<WebView> into) {
            for (View view : findViews(getView(activity), classNames, filter)) {
                AdHandlerRegistry.collectWebViews(view, into);
            }
        }
    }

    /** Shows the ads of window views; their web views are looked up under the window's root view */
    static final class WindowDisplayer extends TrackingDisplayer<View> {

        @Override
        WebViewAdTracker newTracker() {
            return new WindowAdTracker();
        }

        @Override
        void collectWebViews(View root, List<WebView> into) {
            AdHandlerRegistry.collectWebViews(root, into);
        }

        @Override
        View getView(View root) {
            return root;
        }
    }

    /**
     * Tracks the ads shown in the activities of the classes its options name: its lifecycle tracker shows
     * the ad when such an activity resumes and closes it when the activity finishes, and hands the
     * activity's lifecycle events to the lifecycle listener.
     */
    static class ActivityHandler extends AdHandler {
        final List<String> classNames;
        final ActivityDisplayer displayer;
        private final LifecycleTracker tracker;

        ActivityHandler(JSONObject options, IAdListener listener, LifecycleListener lifecycle,
                        ActivityDisplayer displayer) {
            this.classNames = stringList(options, CLASSES);
            this.displayer = displayer;
            setUp(displayer, options, listener);
            this.tracker = new LifecycleTracker(lifecycle) {
                @Override
                boolean matches(Activity activity) {
                    return ActivityHandler.this.matches(activity);
                }

                @Override
                void show(Activity activity, String key) {
                    ActivityHandler.this.displayer.show(activity, key);
                }

                @Override
                void close(Activity activity) {
                    ActivityHandler.this.displayer.closeAd(activity);
                }
            };
        }

        /** Whether the handler tracks an ad in the activity */
        boolean matches(Activity activity) {
            return classNames != null && classNames.contains(activity.getClass().getName());
        }

        @Override
        protected void start() {
            tracker.start();
        }

        @Override
        protected void clear() {
            tracker.stop();
            displayer.release();
        }
    }

    /** Tracks the ads shown in views of the classes its options name, in any activity */
    static final class ViewHandler extends ActivityHandler {
        private final ViewFilter filter;

        ViewHandler(JSONObject options, IAdListener listener, ViewFilter filter) {
            super(options, listener, new ActivityLifecycleAdapter() {
            }, new ViewDisplayer(stringList(options, CLASSES), filter));
            this.filter = filter;
        }

        @Override
        boolean matches(Activity activity) {
            return !findViews(activity.getWindow().getDecorView(), classNames, filter).isEmpty();
        }
    }

    /**
     * Tracks the ads shown in window views that hold views of the classes its options name:
     * shows the ad when such a window view appears and closes it when the view goes.
     */
    static final class WindowViewHandler extends AdHandler {
        private final List<String> classNames;
        private final WindowDisplayer displayer = new WindowDisplayer();
        private final Map<View, Boolean> shown = new WeakHashMap<View, Boolean>();

        private final ViewTreeListener watcher = new ViewTreeListener() {
            @Override
            public void onTreeChanged(View view) {
                changed(view);
            }

            @Override
            public void onTreeRemoved(View view) {
                removed(view);
            }
        };

        WindowViewHandler(JSONObject options, IAdListener listener) {
            this.classNames = stringList(options, CLASSES);
            setUp(displayer, options, listener);
        }

        @Override
        protected void start() {
            WindowWatcher.getInstance().addListener(watcher);
        }

        @Override
        protected synchronized void clear() {
            WindowWatcher.getInstance().removeListener(watcher);
            shown.clear();
            displayer.release();
        }

        synchronized void changed(View root) {
            if (!shown.containsKey(root) && !findViews(root, classNames, null).isEmpty()) {
                shown.put(root, true);
                displayer.show(root, keyOf(root));
            }
        }

        synchronized void removed(View root) {
            if (shown.remove(root) != null) {
                displayer.closeAd(root);
            }
        }
    }
}
