/*
 * Holds ad event names as string constants, each value being its constant's name in lower case, so
 * AD_CLICKED_FROM_JS is "ad_clicked_from_js". As compile-time constants they are copied into the
 * classes that use them. A changed value therefore reaches those classes only after they are
 * recompiled.
 */
package com.dralatec.traceback.events;

/**
 * Names of the ad events a connector's ad listener sends (ConnectorAdBridge.sendEvent).
 */
public final class AdEvents {

    public static final String RESET = "reset";
    public static final String AD_REQUESTED = "ad_requested";
    public static final String AD_LOADED = "ad_loaded";
    public static final String AD_LOAD_FAILED = "ad_load_failed";
    public static final String AD_DISPLAYED = "ad_displayed";
    public static final String AD_DISPLAYED_EXTRA = "ad_displayed_extra";
    public static final String AD_CLICKED = "ad_clicked";
    public static final String AD_CLOSED = "ad_closed";
    public static final String AD_REWARDED = "ad_rewarded";
    public static final String VIDEO_STARTED = "video_started";
    public static final String VIDEO_COMPLETED = "video_completed";
    public static final String VIDEO_SKIPPED = "video_skipped";
    /**
     * LocalEventConsts defines EVENT_ACT_RESUMED and EVENT_ACT_PAUSED as these two values, so
     * changing either renames that local event too. These differ from the "event_activity_resumed"
     * and "event_activity_paused" lifecycle names there.
     */
    public static final String ACTIVITY_RESUMED = "activity_resumed";
    public static final String ACTIVITY_PAUSED = "activity_paused";
    public static final String WEBVIEW_ATTACHED = "webview_attached";
    public static final String WEB_CHROME_CLIENT = "web_chrome_client";
    public static final String CUSTOM = "custom";
    public static final String AD_EXPIRED = "ad_expired";
    public static final String AD_LEFT_APPLICATION = "ad_left_application";
    public static final String IMPRESSION = "impression";
    public static final String AD_CLICKED_FROM_JS = "ad_clicked_from_js";
    public static final String PLACEMENT_READY = "placement_ready";
    public static final String PLACEMENT_UNAVAILABLE = "placement_unavailable";
    public static final String BANNER_SHOWN = "banner_shown";
    public static final String BANNER_HIDDEN = "banner_hidden";
    public static final String INTERSTITIAL_SHOWN = "interstitial_shown";
    public static final String INTERSTITIAL_CLOSED = "interstitial_closed";
    public static final String AUCTION_WON = "auction_won";
    public static final String CONFIG_RECEIVED = "config_received";
    public static final String ERROR = "error";

    /**
     * The private constructor and the final class leave this a holder of constants that is never
     * instantiated.
     */
    private AdEvents() {
    }
}
