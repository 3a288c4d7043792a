package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Adds data to an ad event before it is sent.
 */
public interface ConnectorEventExpander {

    /** The data to merge into the event, or null for none */
    JSONObject getDataToExpand(String name, JSONObject data);
}
