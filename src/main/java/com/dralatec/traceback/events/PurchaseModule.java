package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.tenjin.android.Callback;
import com.tenjin.android.TenjinSDK;

import java.util.Map;

/**
 * The Tenjin module: hands the data of Tenjin's deferred deep link (its attribution) to the listener.
 */
final class PurchaseModule implements AttributionStarter {

    private static final String SOURCE = "tenjin";

    @Override
    public final void start(final Context context, final AttributionListener2 listener) {
        ThreadHelper.postToMain(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // the app has made the instance with its API key; this only fetches it
                TenjinSDK.getInstance(context, null).getDeeplink(new Callback() {
                    @Override
                    public void onSuccess(boolean clickedTenjinLink, boolean isFirstSession, final Map<String, String> data) {
                        ThreadHelper.runOnMainThread(new SafeRunnable() {
                            @Override
                            public final void safeRun() {
                                listener.onAttribution(SOURCE, data, null);
                            }
                        });
                    }
                });
            }
        });
    }
}
