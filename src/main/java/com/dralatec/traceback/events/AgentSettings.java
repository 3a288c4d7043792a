package com.dralatec.traceback.events;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.OnValueReceivedListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the remote values of the SDK and its connectors: the SDK's settings, a connector's config and its
 * scripts. Each call returns the value cached from the last fetch (null if none), fetches the value again
 * and, when it arrives, caches it and hands it to the listener.
 */
public final class AgentSettings {

    private static final String TAG = "AgentSettings";
    private static final String STORE_NAME = "agent_settings";
    // only the store's non-encrypted entries are used
    private static final String STORE_KEY = "agent_settings";
    private static final String SETTINGS = "settings:";
    private static final String CONFIG = "config:";
    private static final String UTILS_JS = "utils_js:";
    private static final String WEBVIEW_JS = "webview_js:";

    private AsyncKeyValueStore store;
    private Dispatcher dispatcher;
    private ConfigHolder configHolder = new ConfigHolder();

    public AgentSettings(Context context, Dispatcher dispatcher) {
        this.store = new AsyncKeyValueStore(context, STORE_NAME, STORE_KEY);
        this.dispatcher = dispatcher;
    }

    /**
     * The SDK's settings: the value is also kept as the common config of the connectors.
     */
    public final String fetchValue(String name, String url, final OnValueReceivedListener listener) {
        String cached = fetch(SETTINGS, name, url, new OnValueReceivedListener() {
            @Override
            public void onValueReceived(String key, String value) {
                configHolder.getCommon().setValue(value);
                listener.onValueReceived(key, value);
            }
        });
        if (cached != null) {
            configHolder.getCommon().setValue(cached);
        }
        return cached;
    }

    /** A connector's config */
    public final String scriptConfig(String name, String url, OnValueReceivedListener listener) {
        return fetch(CONFIG, name, url, listener);
    }

    /** A connector's utility script */
    public final String scriptUtils(String name, String url, OnValueReceivedListener listener) {
        return fetch(UTILS_JS, name, url, listener);
    }

    /** A connector's WebView script */
    public final String scriptWebView(String name, String url, OnValueReceivedListener listener) {
        return fetch(WEBVIEW_JS, name, url, listener);
    }

    public final ConfigHolder getConfigHolder() {
        return configHolder;
    }

    // Returns the cached value and fetches the one at the url; a value that arrives is cached and handed on.
    private String fetch(String kind, final String name, final String url, final OnValueReceivedListener listener) {
        final String cacheKey = kind + name;
        String cached = store.get(cacheKey);
        dispatcher.dispatch(new ResponseCallback() {
            @Override
            public void onResponse(Payload payload) {
                int status = payload.getResponse().getStatusCode();
                String value = payload.getResponse().getBody();
                if (status < 200 || status > 299 || TextUtils.isEmpty(value)) {
                    onError(payload, "status " + status);
                    return;
                }
                store.putAsync(cacheKey, value);
                listener.onValueReceived(name, value);
            }

            @Override
            public void onError(Payload payload, String message) {
                LogUtils.LogDebug(TAG, "could not fetch " + cacheKey + ": " + message);
            }
        }, new Dispatcher.Loader() {
            @Override
            public Payload load() {
                return HttpUtils.get(url);
            }
        });
        return cached;
    }

    /**
     * Holds the config that every connector's own config is merged onto.
     */
    public static final class ConfigHolder {

        private final CommonConfig common = new CommonConfig();

        public final CommonConfig getCommon() {
            return common;
        }
    }

    /**
     * The last settings value read or fetched, as JSON.
     */
    public static final class CommonConfig {

        private String value;

        final synchronized void setValue(String value) {
            this.value = value;
        }

        /** The value as a JSON object; empty while there is none or it is not a JSON object */
        public final synchronized JSONObject toJson() {
            if (!TextUtils.isEmpty(value)) {
                try {
                    return new JSONObject(value);
                } catch (JSONException e) {
                    // an empty config is used
                }
            }
            return new JSONObject();
        }
    }
}
