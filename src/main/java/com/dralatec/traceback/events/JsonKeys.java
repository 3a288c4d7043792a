/*
 * Holds the string keys of event and record JSON, each set to its own name in lower case. Five
 * aliases at the end give some of those keys a second name for the ad event code. The private
 * constructor keeps the class from being instantiated.
 */
package com.dralatec.traceback.events;

/**
 * Keys of the JSON data of events and records.
 */
final class JsonKeys {

    static final String ADVERTISER_ID = "advertiser_id";
    static final String ADVERTISER_ID_TYPE = "advertiser_id_type";
    static final String AD_ID = "ad_id";
    static final String AD_SOURCE = "ad_source";
    static final String AD_TYPE = "ad_type";
    static final String ARG_PREFIX = "arg_prefix";
    static final String ATTACHED_TO_WINDOW = "attached_to_window";
    static final String CHROME_EVENT = "chrome_event";
    static final String CHROME_EVENT_TYPE = "chrome_event_type";
    static final String CLICK_SOURCE = "click_source";
    static final String CLICK_URL = "click_url";
    static final String CONNECTOR_VERSION = "connector_version";
    static final String DESTINATION_ID = "destination_id";
    static final String DESTINATION_URL = "destination_url";
    static final String ELAPSED_TIME = "elapsed_time";
    static final String EVENT_DATA = "event_data";
    static final String EVENT_TYPE = "event_type";
    static final String FALLBACK_URL = "fallback_url";
    static final String FORCE_DISPLAY = "force_display";
    static final String IMPLICIT_DISPLAY = "implicit_display";
    static final String INTERNAL_FIELD = "internal_field";
    static final String KEY = "key";
    static final String MESSAGE = "message";
    static final String NEW_DESTINATION = "new_destination";
    static final String ORIGINAL_URL = "original_url";
    static final String REPEATED = "repeated";
    static final String SDK_VERSION = "sdk_version";
    static final String SKIP_DISPLAY = "skip_display";
    static final String STRIPPED_KEY = "stripped_key";
    static final String TARGET_URL = "target_url";
    /**
     * TIME is also EventFields.TIME_KEY, which EventGenerator fills with the wall-clock time of
     * each event and batch.
     */
    static final String TIME = "time";
    static final String TIMESTAMP = "timestamp";
    static final String TOKEN = "token";
    static final String USER_GESTURE = "user_gesture";

    // the names AdEventReporter writes under, read back by AdEventDispatcher
    static final String hashCodeKey = AD_ID;
    /**
     * Each alias is the very same string as its source key, so hashCodeKey and AD_ID, for example,
     * both mean ad_id. Data written under one name is read under the other, and a record cannot
     * hold both apart.
     */
    static final String adTypeKey = AD_TYPE;
    static final String extraKey = AD_SOURCE;
    /**
     * packageNameKey shares advertiser_id with ADVERTISER_ID, so whatever the reporter puts under
     * packageNameKey is read by any code that reads ADVERTISER_ID.
     */
    static final String packageNameKey = ADVERTISER_ID;
    static final String advertiserIdTypeKey = ADVERTISER_ID_TYPE;

    private JsonKeys() {
    }
}
