package com.dralatec.traceback.events;

/**
 * Whether this is a production build of the SDK. A production build looks the ad SDKs up by class name,
 * since the app may lack them; a development build checks their classes directly.
 */
final class Prode {

    private static final boolean PROD = true;

    static boolean isProd() {
        return PROD;
    }

    static boolean useDirectClassCheck() {
        return !PROD;
    }
}
