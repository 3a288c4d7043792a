package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Receives the events of an ad shown in a view of type V within a context of type T
 * (an activity or a window view); extra is the error or the event's own data.
 */
public interface IAdListener<V, T> {

    void onAdDisplayed(JSONObject json, V ad, T context);

    void onAdDisplayedExtra(JSONObject json, V ad, T context);

    void onAdClicked(JSONObject json, V ad, Object extra, T context);

    void onAdClickedFromJs(JSONObject json, V ad, Object extra, T context);

    void onAdClosed(JSONObject json, V ad, T context);

    void onCustomEvent(JSONObject json, V ad, T context);

    void onViewAttached(JSONObject json, V ad, T context);

    void onWebChromeClientEvent(JSONObject json, V ad, Object extra, T context);
}
