package com.dralatec.traceback.events;

import java.util.Map;

/**
 * Receives the attribution an AttributionStarter has read.
 */
interface AttributionListener2 {

    /**
     * @param source     the name of the attribution source
     * @param attribution the attribution values
     * @param deviceId   the source's id of this device, or null
     */
    void onAttribution(String source, Map<String, String> attribution, String deviceId);
}
