/* Stand-in for the Kochava Tracker (an AAR that Maven cannot put on a class path).
 * It has no attribution (empty text) and no device id until the SDK itself would report them. */
package com.kochava.base;

public class Tracker {
    private static String attribution = "";
    private static String deviceId;

    public static String getAttribution() {
        return attribution;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
