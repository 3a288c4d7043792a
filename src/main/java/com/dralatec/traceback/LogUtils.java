package com.dralatec.traceback;

import android.util.Log;

/**
 * Logging helpers over android.util.Log: debug messages only when {@link #logDebug} is set,
 * errors and the messages meant for the integrating app (Ext...) always.
 */
public final class LogUtils {

    /** Whether debug messages are written */
    public static boolean logDebug = false;

    private LogUtils() {
    }

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, message);
        }
    }

    /** Writes a debug message followed by a data value (a JSON object or array, a string ...) */
    public static void LogDebug(String tag, String message, Object data) {
        if (logDebug) {
            Log.d(tag, message + " " + data);
        }
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void ExtLogInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void ExtLogError(String tag, String message) {
        Log.e(tag, message);
    }
}
