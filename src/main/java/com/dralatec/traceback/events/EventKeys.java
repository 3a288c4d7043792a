/*
 * Holds string constants only, each set to its own name in lower case. There is no logic, and the
 * private constructor keeps the class from being instantiated.
 */
package com.dralatec.traceback.events;

/**
 * Keys of event data: the event's name and data, the creative's URLs and the keys that are stripped.
 */
final class EventKeys {

    static final String NAME = "name";
    static final String DATA = "data";
    static final String CREATIVE_TYPE = "creative_type";
    static final String SOURCE_URLS = "source_urls";
    /**
     * The singular and plural forms are separate keys, so a lookup of dest_urls does not find a
     * value stored under dest_url.
     */
    static final String DEST_URL = "dest_url";
    static final String DEST_URLS = "dest_urls";
    static final String FINAL_URL = "final_url";
    static final String FINAL_URLS = "final_urls";
    static final String IMAGE_URLS = "image_urls";
    static final String END_CARD_IMAGE_URLS = "end_card_image_urls";
    static final String ICON_URLS = "icon_urls";
    static final String VIDEO_URLS = "video_urls";
    /**
     * The excluded and sensitive keys are numbered names with nothing else in this class to tell
     * them apart.
     */
    static final String EXCLUDED_KEY_1 = "excluded_key_1";
    static final String EXCLUDED_KEY_2 = "excluded_key_2";
    static final String SENSITIVE_KEY_1 = "sensitive_key_1";
    static final String SENSITIVE_KEY_2 = "sensitive_key_2";
    static final String SENSITIVE_KEY_3 = "sensitive_key_3";
    static final String SENSITIVE_KEY_4 = "sensitive_key_4";
    static final String SENSITIVE_KEY_5 = "sensitive_key_5";
    static final String SENSITIVE_KEY_6 = "sensitive_key_6";
    static final String SENSITIVE_KEY_7 = "sensitive_key_7";

    private EventKeys() {
    }
}
