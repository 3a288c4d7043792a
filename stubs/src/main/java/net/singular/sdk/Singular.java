/* Stand-in for the Singular attribution SDK (an AAR that Maven cannot put on a class path).
 * No session is ever started here, so it holds no attribution data to hand out. */
package net.singular.sdk;

import org.json.JSONObject;

public class Singular {
    private static boolean sessionStarted;
    private static JSONObject attributionData;

    public static void getAttributionData(AttributionDataHandler handler) {
        if (sessionStarted && attributionData != null) {
            handler.handle(attributionData);
        }
    }
}
