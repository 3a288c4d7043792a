package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.SafeRunnable;
import com.kochava.base.Tracker;

import org.json.JSONObject;

/**
 * The Kochava module: like AttributionFetcher for Adjust, asks the Kochava Tracker for its attribution every
 * 5 seconds until it has one, then hands it to the listener.
 */
final class AttributionFetcher2 implements AttributionStarter {

    private static final String SOURCE = "kochava";

    private final Handler handler = new Handler(Looper.getMainLooper());

    static AttributionFetcher2 create() {
        return new AttributionFetcher2();
    }

    @Override
    public final void start(Context context, final AttributionListener2 listener) {
        handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() throws Exception {
                // the Tracker answers with JSON text, empty until it has the attribution
                String attribution = Tracker.getAttribution();
                if (TextUtils.isEmpty(attribution)) {
                    handler.postDelayed(this, 5000L);
                    return;
                }
                listener.onAttribution(SOURCE, JsonUtils.toStringMap(new JSONObject(attribution)), Tracker.getDeviceId());
            }
        });
    }
}
