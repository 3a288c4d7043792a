package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generate a JSON payload describing the app's install times and configuration flags.
 */
public final class PayloadBuilder {

    /**
     * Construct a json payload
     * @param appKey -- the key value to include
     * @param analyticsTracker -- receives the payload when the configuration is ready
     * @param connectorManager -- source of additional payload data
     * @param appInfoProvider -- source of app & Android info
     * @param context -- the application context
     * @param testDevice -- when true, a flag is added to the payload
     * @param configState -- source of the current configuration flags
     * @return the payload
     */
    public static JSONObject buildPayload(String appKey, AnalyticsTracker analyticsTracker,
                                       ConnectorManager connectorManager,
                                       AppInfoProvider appInfoProvider, Context context,
                                       boolean testDevice, ConfigState configState) {

        JSONObject payload = new JSONObject();

        long firstInstallTime  = appInfoProvider.getFirstInstallTime(context.getPackageName());
        long lastUpdateTime  = appInfoProvider.getLastUpdateTime(context.getPackageName());
        try {
            if (firstInstallTime > 0L) {
                payload.put(decodeString('\0', 0, 3).intern(), firstInstallTime);
            }

            if (lastUpdateTime > 0L) {
                payload.put(decodeString('\0', 3, 3).intern(), lastUpdateTime);
            }

            if (testDevice) payload.put(decodeString('\u1e72', 6, 2).intern(), true);

            if (configState.isPaused()) payload.put(decodeString('\0', 8, 5).intern(), true);
            if (!configState.isLocked()) payload.put(decodeString('\u78c7', 13, 5).intern(), false);
            if (!configState.isVisible()) payload.put(decodeString('\u5c53', 18, 6).intern(), false);
            if (!configState.isReady()) payload.put(decodeString('\uee8e', 24, 5).intern(), false);

            payload.put(decodeString('\0', 29, 4).intern(), appKey);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 33, 30).intern(), decodeString('\0', 63, 51).intern(), e);
        }

        if (configState.isReady()) {
            analyticsTracker.reportEvent(context, payload);
        }

        JsonUtils.merge(payload, connectorManager.exportStatus());
        JsonUtils.merge(payload, connectorManager.exportErrors());

        return payload;
    }

    private static char[] keyChars = new char[]{};
    private static long keyLong = 6895956124501856979L;

    /**
     * Decodes an obfuscated string constant from a slice of keyChars.
     */
    private static String decodeString(char xorKey, int startIndex, int length) {
        char[] encry = new char[length];
        for (int i = 0; i < length; i++) {
            encry[i] = (char) ((keyChars[startIndex + i] ^ (i * keyLong)) ^ xorKey);
        }
        String string = new String(encry);
        return string;
    }
}
