/* Stand-in for the Tenjin SDK (an AAR that Maven cannot put on a class path).
 * It has no deferred deep link data until the SDK itself would report it. */
package com.tenjin.android;

import android.content.Context;

import java.util.Map;

public class TenjinSDK {
    private static TenjinSDK instance;
    private boolean clickedTenjinLink;
    private boolean isFirstSession;
    private Map<String, String> deeplinkData;

    public static TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public void getDeeplink(Callback callback) {
        if (deeplinkData != null) {
            callback.onSuccess(clickedTenjinLink, isFirstSession, deeplinkData);
        }
    }
}
