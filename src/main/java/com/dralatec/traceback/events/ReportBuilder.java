package com.dralatec.traceback.events;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the report of the app and the device that the config request and the event uploads carry.
 */
final class ReportBuilder {

    private static final String CONNECTED = "connected";
    private static final String PACKAGE_NAME = "package_name";
    private static final String APP_VERSION = "app_version";
    private static final String APP_VERSION_CODE = "app_version_code";
    private static final String OS_VERSION = "os_version";
    private static final String API_LEVEL = "api_level";
    private static final String MANUFACTURER = "manufacturer";
    private static final String MODEL = "model";
    private static final String LOCALE = "locale";
    private static final String CONFIG_NAME = "config_name";
    private static final String CONFIG_TOKEN = "config_token";
    private static final String CONFIG_LABEL = "config_label";
    private static final String ENABLED = "enabled";
    private static final String VISIBLE = "visible";
    private static final String PAUSED = "paused";
    private static final String LOCKED = "locked";
    private static final String READY = "ready";

    private Context context;
    private ConfigState state;

    ReportBuilder(Context context, ConfigState state) {
        this.context = context.getApplicationContext();
        this.state = state;
    }

    /**
     * Adds the report to the given JSON and returns it.
     *
     * @param report     the JSON to add to
     * @param connected  whether the network is up
     * @param withDevice adds the device: OS version, API level, maker, model, locale and screen
     * @param withState  adds the flags of the {@link ConfigState}
     */
    final JSONObject buildReport(JSONObject report, boolean connected, boolean withDevice, boolean withState)
            throws JSONException {
        report.put(CONNECTED, connected);
        report.put(PACKAGE_NAME, context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            report.put(APP_VERSION, info.versionName);
            report.put(APP_VERSION_CODE, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // the report goes without the app's version
        }
        report.put(CONFIG_NAME, state.getName());
        report.put(CONFIG_TOKEN, state.getToken());
        if (withDevice) {
            report.put(OS_VERSION, Build.VERSION.RELEASE);
            report.put(API_LEVEL, Build.VERSION.SDK_INT);
            report.put(MANUFACTURER, Build.MANUFACTURER);
            report.put(MODEL, Build.MODEL);
            report.put(LOCALE, Locale.getDefault().toString());
            DeviceInfo.addScreenMetrics(report);
        }
        if (withState) {
            report.put(CONFIG_LABEL, state.getLabel());
            report.put(ENABLED, state.isEnabled());
            report.put(VISIBLE, state.isVisible());
            report.put(PAUSED, state.isPaused());
            report.put(LOCKED, state.isLocked());
            report.put(READY, state.isReady());
        }
        return report;
    }
}
