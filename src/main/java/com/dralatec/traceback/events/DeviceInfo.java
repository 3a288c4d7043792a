package com.dralatec.traceback.events;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen metrics of the device, taken from the current activity, for the device report.
 */
final class DeviceInfo {

    private static final JSONObject screenMetrics = new JSONObject();

    static void putScreenMetrics(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        synchronized (screenMetrics) {
            try {
                screenMetrics.put("screen_width", metrics.widthPixels);
                screenMetrics.put("screen_height", metrics.heightPixels);
                screenMetrics.put("screen_density", metrics.density);
            } catch (JSONException e) {
                // not thrown for numbers
            }
        }
    }

    /** Adds the screen metrics taken so far to the report */
    static void addScreenMetrics(JSONObject report) {
        synchronized (screenMetrics) {
            JsonUtils.merge(report, screenMetrics);
        }
    }
}
