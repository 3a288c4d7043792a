/*
 * Asks Yandex AppMetrica for its deferred deep link parameters from the main thread and hands them
 * to the attribution listener under this module's source name, again on the main thread.
 */
package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.yandex.metrica.DeferredDeeplinkParametersListener;
import com.yandex.metrica.YandexMetrica;

import java.util.Map;

/**
 * The Yandex AppMetrica module: hands AppMetrica's deferred deep link parameters (its attribution) to the listener.
 */
final class RetentionModule implements AttributionStarter {

    /**
     * The source name the listener receives with each set of AppMetrica parameters.
     */
    private static final String SOURCE = "yandex";

    @Override
    public final void start(Context context, final AttributionListener2 listener) {
        ThreadHelper.postToMain(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // The request is made inside a main-thread task; the context given to start is not
                // passed on.
                YandexMetrica.requestDeferredDeeplinkParameters(new DeferredDeeplinkParametersListener() {
                    @Override
                    public void onParametersLoaded(final Map<String, String> parameters) {
                        // The thread AppMetrica calls back on is not relied on, so the listener
                        // call is moved to the main thread.
                        ThreadHelper.runOnMainThread(new SafeRunnable() {
                            @Override
                            public final void safeRun() {
                                listener.onAttribution(SOURCE, parameters, null);
                            }
                        });
                    }

                    // An error ends the request here, so the listener gets no attribution from
                    // this source.
                    @Override
                    public void onError(DeferredDeeplinkParametersListener.Error error, String referrer) {
                    }
                });
            }
        });
    }
}
