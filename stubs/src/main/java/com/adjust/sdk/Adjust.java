/* Stand-in for the Adjust attribution SDK (an AAR that Maven cannot put on a class path).
 * It has no attribution and no device id until the SDK itself would report them. */
package com.adjust.sdk;

public class Adjust {
    private static final Adjust defaultInstance = new Adjust();
    private AdjustAttribution attribution;
    private static String adid;

    public static Adjust getDefaultInstance() {
        return defaultInstance;
    }

    public AdjustAttribution getAttribution() {
        return attribution;
    }

    public static String getAdid() {
        return adid;
    }
}
