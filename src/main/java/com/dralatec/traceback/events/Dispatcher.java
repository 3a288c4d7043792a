/*
 * Sends requests for callers: submit wraps a JSON POST to a URL in a Loader, and dispatch starts
 * one BackgroundTask for each request. Calling load stops the dispatcher for good by unregistering
 * the NetworkReceiver and setting stopped. After that, dispatch only logs an error, and this
 * includes the retries that ReadyCallback makes. The static initializer sets cipherKey before it
 * decodes the log tag.
 */
package com.dralatec.traceback.events;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class Dispatcher {
    /**
     * Set once in the static initializer; BackgroundTask also logs under this tag.
     */
    static String tag;
    interface Loader {
        Payload load();
    }

    private Context appContext;
    /**
     * Package-private so that BackgroundTask and ReadyCallback can check connectivity and add or
     * remove listeners.
     */
    NetworkReceiver networkReceiver;

    /**
     * Only ever set to true; nothing resets it.
     */
    private boolean stopped = false;

    public Dispatcher(Context context) {

        // Keeps the application context, so the instance does not hold on to the Activity or
        // Service context it was given.
        this.appContext = context.getApplicationContext();
        this.networkReceiver = new NetworkReceiver(context.getApplicationContext());
    }

    public final NetworkReceiver getStorage() {
        return networkReceiver;
    }

    public final void load() {

        networkReceiver.unregister();
        stopped = true;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public final void submit(final String url, final JSONObject body, final ResponseCallback callback) {
            // TextUtils.isEmpty treats null as empty. Such a URL is only logged, and the callback
            // is never invoked.
            if (TextUtils.isEmpty(url) == true) {
                LogUtils.LogError(tag, decode(281, false, 77, 36, "").intern());
            } else{
                dispatch(callback,
                        new Loader() {
                            @Override
                            public final Payload load() {
                                // body and url are captured here, and the POST runs only when
                                // BackgroundTask calls load on its worker thread.
                                return HttpUtils.postJson(body, url);
                            }
                        });
            }
    }

    final void dispatch(final ResponseCallback response, final Loader loader) {

        if (!stopped) {
            // Each call needs a new task, because an AsyncTask instance can be executed only once.
            TracebackUtils.executeTask(new BackgroundTask(this), response, loader);
        } else {
            // When stopped, the callback is never notified; only this log line records the dropped
            // request.
            LogUtils.LogError(tag, decode(283, false, 63, 40, "").intern());
        }
    }

    private static int cipherKey;

    static {
        // The key must be set before the tag is decoded.
        initKey();
        tag = decode(277, true, 21, 15, "").intern();
    }

    // Decodes an obfuscated string: shifts each char, rotates and optionally reverses the result.
    private static String decode(int key, boolean reverse, int length, int rotate, String text) {

        char[] chars = text != null ? text.toCharArray() : null;
        char[] out = new char[length];

        // Each char gets a net shift of key minus cipherKey; with key 277 and cipherKey 185, that
        // is +92.
        for (int index = 0; index < length; index++) {
            out[index] = (char) (chars[index] + key);
            out[index] -= cipherKey;
        }
        // Rotates left by rotate places: for length 5 and rotate 2, "abcde" becomes "cdeab".
        if (rotate > 0) {
            char[] copy = new char[length];
            System.arraycopy(out, 0, copy, 0, length);
            System.arraycopy(copy, 0, out, length - rotate, rotate);
            System.arraycopy(copy, rotate, out, 0, length - rotate);
        }

        char[] result;
        // Reversal is applied after the rotation.
        if (reverse) {
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = out[length - index - 1];
            }
        } else {
            result = out;
        }
        return new String(result);
    }

    static void initKey() {

        cipherKey = 185;
    }
}
