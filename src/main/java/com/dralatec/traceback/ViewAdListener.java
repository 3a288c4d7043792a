/*
 * Gives all eight IViewAdListener events empty bodies, so an ad view listener can be registered
 * that ignores every event, or subclassed to react to a few.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * An {@link IViewAdListener} that does nothing; override the events you need.
 */
public class ViewAdListener implements IViewAdListener {

    @Override
    public void onAdDisplayed(JSONObject json, Object ad, Object context) {
    }

    @Override
    public void onAdDisplayedExtra(JSONObject json, Object ad, Object context) {
    }

    /**
     * A subclass overriding only this method still satisfies IViewAdListener, since the other
     * seven events keep these empty bodies and are ignored.
     */
    @Override
    public void onAdClicked(JSONObject json, Object ad, Object extra, Object context) {
    }

    @Override
    public void onAdClickedFromJs(JSONObject json, Object ad, Object extra, Object context) {
    }

    @Override
    public void onAdClosed(JSONObject json, Object ad, Object context) {
    }

    @Override
    public void onCustomEvent(JSONObject json, Object ad, Object context) {
    }

    @Override
    public void onViewAttached(JSONObject json, Object ad, Object context) {
    }

    @Override
    public void onWebChromeClientEvent(JSONObject json, Object ad, Object extra, Object context) {
    }
}
