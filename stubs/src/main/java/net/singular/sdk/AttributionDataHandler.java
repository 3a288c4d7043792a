/* Stand-in for the Singular SDK's attribution callback (an AAR that Maven cannot put on a class path). */
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
    void handle(JSONObject attributionData);
}
