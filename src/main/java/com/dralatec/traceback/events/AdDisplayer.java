package com.dralatec.traceback.events;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Base for ad listeners whose ads are shown in web views. Keeps a tracker
 * either shared by all ads or one per ad, and reports the web views found
 * for an ad when it is displayed.
 *
 * @see IAdListener
 */
abstract public class AdDisplayer<T> extends AdListenerBase {

    /** Tracker shared by all ads */
    private WebViewAdTracker helper;

    /** Trackers per ad, used when the options ask for one per view */
    private Map<T, WebViewAdTracker> viewHelpers = new WeakHashMap<T, WebViewAdTracker>();

    /** All display options in one object */
    DisplayOptions options = new DisplayOptions();

    /** Passes ad information directly to the handler, with meta data and web view. */
    @Override
    @SuppressWarnings("unchecked")
    public void onAdDisplayed(JSONObject metadata, Object ad, Object context) {
        super.onAdDisplayedExtra(metadata, (WebView) ad, (T) context);
    }

    /** Looks up the key from the tracker of this ad */
    @Override
    protected final String getKey(Object context) {
        final WebViewAdTracker tracker = options.perView ? viewHelpers.get(context) : helper;
        return tracker.getSourceUrl(context);
    }

    /////////////////////
    // ORGANIZING CODE //
    /////////////////////

    /** Sets all options at once */
    final void setOptions(DisplayOptions options) {
        this.options = options;
    }

    /** Sets the ad unit */
    final void setAdUnit(String adUnit) {
        this.options.baseUrl = adUnit;
    }

    /** Shows the ad with everything we know from the provider */
    void show(T context, String adUnit) {
        this.showAd(new JSONObject(), context, adUnit);
    }

    /** Shows an ad as we know it from the provider */
    final void showAd(JSONObject metadata, T context, String adUnit) {
        // Only check the target url when one is set
        final boolean checkTarget = options.checkEmpty && !TextUtils.isEmpty(options.targetUrl);

        // Get or create the helper
        WebViewAdTracker helper = options.perView ? viewHelpers.get(context) : this.helper;
        if (helper == null) {
            helper = this.createHelper();

            // Save per view or for all
            if (options.perView) {
                viewHelpers.put(context, helper);
            } else {
                this.helper = helper;
            }

            // Set the listener
            helper.setListener(createListener());
        }

        // Reset the helper
        helper.release();

        // Initialize the helper with all our arguments
        helper.initialize(options.baseUrl, options.targetUrl,
                options.allowedUrls, checkTarget, options.inlineOnly, options.animated);
        helper.setSourceUrl(adUnit);

        // Report without web views unless they should be looked up
        if (!options.skipLayout) {
            super.onAdDisplayed(metadata, null, context);
        } else {
            // Get web views from the layout
            final List<WebView> views = new ArrayList<WebView>();
            collectWebViews(context, views);

            // No web views yet, or keep watching the layout anyway
            if (views.size() == 0 || options.retainViews) {
                // Try to add a layout change listener
                final View view = getView(context);
                if (view != null) {
                    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                            // Make sure we got some views
                            List<WebView> views = new ArrayList<WebView>();
                            AdDisplayer.this.collectWebViews(context, views);
                            if (views.size() == 0)
                                return;

                            // Set this one
                            AdDisplayer.this.setViews(context, views);
                            view.removeOnLayoutChangeListener(this);
                        }
                    });
                }

                // Without web views, report the display without one
                if (views.size() == 0) {
                    super.onAdDisplayed(metadata, null, context);
                    return;
                }
            }

            // Attach the views on the main thread if asked to
            if (options.autoHide) {
                ThreadHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Set all views and create a new ad display
                        AdDisplayer.this.setViews(context, views);
                        AdDisplayer.super.onAdDisplayed(metadata, views.get(0), context);
                    }
                });
            } else {
                // Set all views and create a new ad display
                AdDisplayer.this.setViews(context, views);
                AdDisplayer.super.onAdDisplayed(metadata, views.get(0), context);
            }
        }
    }

    /** Closes a view so that we know */
    void closeAd(T context) {
        final WebViewAdTracker helper = options.perView ? viewHelpers.get(context) : this.helper;
        this.onAdClosed(new JSONObject(), helper.getWebView(), context);
    }

    /** Sets all views on tracker */
    private void setViews(T context, List<WebView> views) {
        final WebViewAdTracker helper = options.perView ? viewHelpers.get(context) : this.helper;
        helper.attachAll(views);

        // In case we need to tag the views
        if (options.tagViews) {
            helper.setSourceUrl(Integer.toHexString(views.get(0).hashCode()));
        }
    }

    //////////////
    // ABSTACTS //
    //////////////

    /** Called to create the helper for this class */
    abstract WebViewAdTracker createHelper();

    /** Called to get this ad module's listener so that listening can start */
    abstract IAdListener<WebView, T> createListener();

    /** Called to collect this module's web views so they can be tracked */
    abstract void collectWebViews(T context, List<WebView> into);

    /** Called to get the view whose layout changes are watched */
    abstract View getView(T context);

    ///////////////////
    // OPTION CLASSS //
    ///////////////////

    /** Helper for all the options we want to have in various displays */
    public class DisplayOptions {
        private String baseUrl, targetUrl;
        private List<String> allowedUrls;
        private boolean checkEmpty, tagViews, inlineOnly, animated, skipLayout, perView, autoHide;
        boolean retainViews;
        private AdDisplayer owner;

        //////////////////
        // CONSTRUCTORS //
        //////////////////

        public DisplayOptions() { }
        public DisplayOptions(AdDisplayer owner) { this.owner = owner; }

        /////////////
        // SETTERS //
        /////////////

        /** Sets the base URL */
        public final DisplayOptions setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /** Sets the target URL */
        public final DisplayOptions setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        /** Sets the allowed URLs */
        public final DisplayOptions setAllowedUrls(List<String> allowedUrls) {
            this.allowedUrls = allowedUrls;
            return this;
        }

        /** Whether to use the hash of the first web view as the source */
        public final DisplayOptions setTagViews(boolean tagViews) {
            this.tagViews = tagViews;
            return this;
        }

        /** Sets the inline-only flag passed to the tracker */
        public final DisplayOptions setInlineOnly(boolean inlineOnly) {
            this.inlineOnly = inlineOnly;
            return this;
        }

        /** Whether the tracker checks the target URL, when one is set */
        public final DisplayOptions setCheckEmpty(boolean checkEmpty) {
            this.checkEmpty = checkEmpty;
            return this;
        }

        /** Whether to keep watching layout changes even when web views were found */
        public final DisplayOptions setRetainViews(boolean retainViews) {
            this.retainViews = retainViews;
            return this;
        }

        /** Whether to look up the ad's web views before reporting the display */
        public final DisplayOptions setSkipLayout(boolean skipLayout) {
            this.skipLayout = skipLayout;
            return this;
        }

        /** Sets the animated flag passed to the tracker */
        public final DisplayOptions setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** Use different helpers for each ad */
        public final DisplayOptions setPerView(boolean perView) {
            this.perView = perView;
            return this;
        }

        /** Whether to attach the web views on the main thread */
        public final DisplayOptions setAutoHide(boolean autoHide) {
            this.autoHide = autoHide;
            return this;
        }
    }
}
