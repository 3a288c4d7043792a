/*
 * Bridges to the AppsFlyer SDK in both directions. send copies a JSON object into a map and tracks
 * it as one AppsFlyer event. start registers a conversion listener on the main thread, and its
 * install-conversion callback passes back to the main thread before it reaches the
 * AttributionListener2 with the AppsFlyer UID.
 */
package com.dralatec.traceback.events;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The AppsFlyer module: hands AppsFlyer's install conversion data to the listener, and sends events to AppsFlyer.
 */
final class EventReportModule implements AttributionStarter {

    private static final String SOURCE = "appsflyer";
    private static final String EVENT_NAME = "traceback";

    // Sends the data to AppsFlyer as one event, its values being the data's values
    static void send(Context context, JSONObject data) {
        // Values are taken with opt and put as they are, so nested JSON objects and arrays reach
        // AppsFlyer as those objects and are not flattened.
        Map<String, Object> values = new HashMap<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, data.opt(key));
        }
        // Every call uses the one event name, so AppsFlyer can tell these calls apart only by
        // their values.
        AppsFlyerLib.getInstance().trackEvent(context, EVENT_NAME, values);
    }

    @Override
    public final void start(final Context context, final AttributionListener2 listener) {
        ThreadHelper.postToMain(new SafeRunnable() {
            @Override
            public final void safeRun() {
                AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {

                    @Override
                    public void onInstallConversionDataLoaded(final Map<String, String> conversionData) {
                        ThreadHelper.runOnMainThread(new SafeRunnable() {
                            @Override
                            public final void safeRun() {
                                // The listener gets the source tag, the raw conversion map and the
                                // AppsFlyer UID as read when the data loads.
                                listener.onAttribution(SOURCE, conversionData, AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                            }
                        });
                    }

                    // Failures and app-open attribution are dropped, so the listener is called
                    // only when install conversion data loads.
                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                    }
                });
            }
        });
    }
}
