/* Stand-in for the AppsFlyer SDK (an AAR that Maven cannot put on a class path). It has no conversion data
 * and no device id until the SDK itself would report them, and sends no event anywhere. */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private Map<String, String> conversionData;
    private String appsFlyerUid;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        if (conversionData != null) {
            listener.onInstallConversionDataLoaded(conversionData);
        }
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
