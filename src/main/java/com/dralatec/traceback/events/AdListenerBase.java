package com.dralatec.traceback.events;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ad trackers: forwards every ad event to the listener that is set, with the
 * key of the ad shown in the event's context put in the event data as its ad id.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AdListenerBase implements IAdListener<Object, Object> {

    private static final String TAG = "DRALATEC AdListenerBase";

    /** Receives the forwarded events */
    private IAdListener listener;

    /** Sets the listener the events are forwarded to */
    public final void setListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdDisplayed(JSONObject json, Object ad, Object context) {
        listener.onAdDisplayed(putKey(json, context), ad, context);
    }

    @Override
    public void onAdDisplayedExtra(JSONObject json, Object ad, Object context) {
        listener.onAdDisplayedExtra(putKey(json, context), ad, context);
    }

    @Override
    public void onAdClicked(JSONObject json, Object ad, Object extra, Object context) {
        listener.onAdClicked(putKey(json, context), ad, extra, context);
    }

    @Override
    public void onAdClickedFromJs(JSONObject json, Object ad, Object extra, Object context) {
        listener.onAdClickedFromJs(putKey(json, context), ad, extra, context);
    }

    @Override
    public void onAdClosed(JSONObject json, Object ad, Object context) {
        listener.onAdClosed(putKey(json, context), ad, context);
    }

    @Override
    public void onCustomEvent(JSONObject json, Object ad, Object context) {
        listener.onCustomEvent(putKey(json, context), ad, context);
    }

    @Override
    public void onViewAttached(JSONObject json, Object ad, Object context) {
        listener.onViewAttached(putKey(json, context), ad, context);
    }

    @Override
    public void onWebChromeClientEvent(JSONObject json, Object ad, Object extra, Object context) {
        listener.onWebChromeClientEvent(putKey(json, context), ad, extra, context);
    }

    /** The key of the ad shown in the given context: its source URL unless overridden */
    protected String getKey(Object context) {
        return getSourceUrl(context);
    }

    /** The source URL of the ad shown in the given context; none here */
    public String getSourceUrl(Object context) {
        return null;
    }

    // Puts the ad's key, when there is one, in the event data as its ad id.
    private JSONObject putKey(JSONObject json, Object context) {
        try {
            json.putOpt(JsonKeys.AD_ID, getKey(context));
        } catch (JSONException e) {
            LogUtils.LogError(TAG, e.getLocalizedMessage(), e);
        }
        return json;
    }
}
