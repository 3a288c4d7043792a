package com.dralatec.traceback;

import com.dralatec.traceback.events.AdEvents;

/**
 * Names of the local events a connector's ad listener registers for, and the keys it reads and writes.
 */
public abstract class LocalEventConsts {

    // ad events of the integration, registered per ad listener
    public static final String EVENT_INTG_AD_CLICKED = "event_intg_ad_clicked";
    public static final String EVENT_INTG_AD_CLOSED = "event_intg_ad_closed";
    public static final String EVENT_INTG_AD_DISPLAYED = "event_intg_ad_displayed";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "event_intg_ad_displayed_extra";
    public static final String EVENT_INTG_WEBVIEW_ATTACHED = "event_intg_webview_attached";
    public static final String EVENT_CUSTOM = "event_custom";
    public static final String EVENT_WEB_CHROME_CLIENT = "event_web_chrome_client";

    // activity events sent as ad events
    public static final String EVENT_ACT_RESUMED = AdEvents.ACTIVITY_RESUMED;
    public static final String EVENT_ACT_PAUSED = AdEvents.ACTIVITY_PAUSED;

    // app and activity lifecycle events
    public static final String EVENT_APP_TO_BACKGROUND = "event_app_to_background";
    public static final String EVENT_APP_TO_FOREGROUND = "event_app_to_foreground";
    public static final String EVENT_ACTIVITY_CREATED = "event_activity_created";
    public static final String EVENT_ACTIVITY_STARTED = "event_activity_started";
    public static final String EVENT_ACTIVITY_RESUMED = "event_activity_resumed";
    public static final String EVENT_ACTIVITY_PAUSED = "event_activity_paused";
    public static final String EVENT_ACTIVITY_STOPPED = "event_activity_stopped";
    public static final String EVENT_ACTIVITY_SAVE_INSTANCE_STATE = "event_activity_save_instance_state";
    public static final String EVENT_ACTIVITY_DESTROYED = "event_activity_destroyed";

    // keys of the activity event data
    public static final String EVENT_KEY_INTEGRATION = "event_key_integration";
    public static final String EVENT_KEY_IV = "event_key_iv";
    public static final String EVENT_KEY_SIV = "event_key_siv";

    // keys of the connector's remote config
    public static final String REMOTE_CONF_REGEX_KEY = "remote_conf_regex_key";
    public static final String REMOTE_CONF_QUERY_PARAMS_KEY = "remote_conf_query_params_key";
    public static final String REMOTE_CONF_KEY_KEYS = "remote_conf_key_keys";
}
