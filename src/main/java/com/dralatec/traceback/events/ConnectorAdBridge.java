/*
 * Bridges one ad connector to the agent: it keeps a name-keyed table of local event handlers,
 * builds listener chains that it hands to an AdHandlerRegistry, and routes named ad events to the
 * agent's ad event dispatcher. Lifecycle callbacks from ActivityTracker and ad callbacks from the
 * registered chains become lookups in registeredEvents, so a handler fires only after
 * registerForEvent or registerForEventOnMainThread has stored it under the matching name. Thread
 * helpers move work between the main thread and the connector handler's looper. Config helpers
 * read the regex, query-param and key sections of the connector's merged remote config, falling
 * back to empty values. The constructor registers with ActivityTracker and then calls
 * setupListeners and register; unregisterFromAllEvents empties the table and detaches from the
 * tracker.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dralatec.traceback.ActivityAdListener;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.ViewAdListener;
import com.dralatec.traceback.ViewFilter;
import com.dralatec.traceback.WindowViewAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one connector integration; the constructor calls setupListeners and register, and
 * subclasses get the listener, threading and config helpers below.
 */
public abstract class ConnectorAdBridge extends LocalEventConsts implements IConnectorAdListener,
        LifecycleListener {

    /**
     * Static and not final, so it is shared by every instance; decodeString subtracts it from each
     * character after adding the per-call code.
     */
    private static int decodeKey = 12;

    /**
     * Holds the last value stored by setCurrentJson; it is null until that method is first called.
     */
    private JSONObject currentJson;

    /**
     * Set once in the constructor; getContext, getAgent and the config helpers all reach the
     * platform through it.
     */
    private DralatecConnector connector;

    /**
     * Taken from the agent at construction and used only by sendEvent; addEventExpander asks the
     * agent for its sender again instead of using this field.
     */
    private AdEventDispatcher adEventSender;

    /** Maps event names to event instances */
    Map<String, LocalEvent> registeredEvents;

    /**
     * Receives the activity, window-view and view chains built by the setup methods; each clear
     * method empties one category through the registry.
     */
    private AdHandlerRegistry adHandlers;

    /**
     * Constructs a new {@link ConnectorAdBridge} instance.
     *
     * @param connector A reference to the connector to which this adapter communicates
     */
    protected ConnectorAdBridge(DralatecConnector connector) {
        super();

        // Must be assigned first, because the next line and every getter below read it; a null
        // connector fails here with a NullPointerException.
        this.connector = connector;

        adEventSender = connector.getAgent().getAdEventSender();

        // The map and the registry exist before the tracker registration and the subclass hooks,
        // so lifecycle callbacks and registrations made from those hooks find them ready.
        registeredEvents = new HashMap<String, LocalEvent>();
        adHandlers = new AdHandlerRegistry();

        // From here on this instance receives lifecycle callbacks, which look up registeredEvents;
        // it stays registered until unregisterFromAllEvents runs.
        ActivityTracker.getInstance().addListener(this);

        // setup listeners (can be different for each type of integration)
        setupListeners();

        // setupListeners and register run inside the base constructor, before the subclass
        // constructor body and its field initializers, so they must not rely on subclass fields
        // set there.
        register();
    }

    /**
     * Lets a subclass add a ready-made handler straight to the registry, without the listener
     * chains the setup methods build.
     */
    protected final void addAdHandler(AdHandler handler) {
        adHandlers.addHandler(handler);
    }

    @Deprecated
    @Override
    public void setupActivityListener(JSONObject origJson) {
        // The ident read from the options becomes the suffix of every event name this listener
        // looks up, so handlers are registered per event and per ident.
        final String ident = origJson.optString(decodeString(118, true, 14, 10, "").intern());

        // Passing null as the first listener puts a default ActivityAdListener in that slot, while
        // this anonymous listener becomes the last listener, which the chain built in
        // setupActivityAdHandler invokes first.
        setupActivityAdHandler(origJson, null, new IActivityAdListener() {
            // Each callback turns into one fireDecodedEvent call. For example, onAdClosed looks up
            // EVENT_INTG_AD_CLOSED joined with ident and passes the json, the ad cast to WebView
            // and the target cast to Activity; click and chrome-client callbacks also pass the
            // error object.
            @Override
            public final void onAdClicked(JSONObject json, Object adObj, Object errObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_CLICKED, ident, json, (WebView) adObj, errObj,
                        (Activity) actObj);
            }

            @Override
            public final void onAdClickedFromJs(JSONObject json, Object adObj, Object errObj, Object actObj) {
                // Clicks reported from JavaScript use the same EVENT_INTG_AD_CLICKED key as
                // ordinary clicks, so one registered handler receives both.
                fireDecodedEvent(EVENT_INTG_AD_CLICKED, ident, json, (WebView) adObj, errObj,
                        (Activity) actObj);
            }

            @Override
            public final void onAdClosed(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_CLOSED, ident, json, (WebView) adObj, (Activity) actObj);
            }

            @Override
            public final void onAdDisplayed(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_DISPLAYED, ident, json, (WebView) adObj, (Activity) actObj);
            }

            @Override
            public final void onAdDisplayedExtra(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_DISPLAYED_EXTRA, ident, json, (WebView) adObj, (Activity) actObj);
            }

            @Override
            public final void onCustomEvent(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_CUSTOM, ident, json, (WebView) adObj, (Activity) actObj);
            }

            @Override
            public final void onViewAttached(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_WEBVIEW_ATTACHED, ident, json, (WebView) adObj, (Activity) actObj);
            }

            @Override
            public final void onWebChromeClientEvent(JSONObject json, Object adObj, Object errObj,
                    Object actObj) {
                fireDecodedEvent(EVENT_WEB_CHROME_CLIENT, ident, json, (WebView) adObj, errObj,
                        (Activity) actObj);
            }
        });
    }

    @Deprecated
    @Override
    public void removeActivityListener(JSONObject origJson) {
        // origJson is ignored; the call goes straight to clearActivityAdHandlers.
        clearActivityAdHandlers();
    }

    @Deprecated
    @Override
    public void setupWindowViewListener(JSONObject origJson) {
        // Same pattern as the activity variant, but the third callback object is cast to View
        // instead of Activity.
        final String ident = origJson.optString(decodeString(118, true, 14, 10, "").intern());

        setupWindowViewAdHandler(origJson, null, new IWindowViewAdListener() {
            @Override
            public final void onAdClicked(JSONObject json, Object adObj, Object errObj, Object windowObj) {
                fireDecodedEvent(EVENT_INTG_AD_CLICKED, ident, json, (WebView) adObj, errObj,
                        (View) windowObj);
            }

            @Override
            public final void onAdClickedFromJs(JSONObject json, Object adObj, Object errObj, Object windowObj) {
                fireDecodedEvent(EVENT_INTG_AD_CLICKED, ident, json, (WebView) adObj, errObj,
                        (View) windowObj);
            }

            @Override
            public final void onAdClosed(JSONObject json, Object adObj, Object windowObj) {
                fireDecodedEvent(EVENT_INTG_AD_CLOSED, ident, json, (WebView) adObj, (View) windowObj);
            }

            @Override
            public final void onAdDisplayed(JSONObject json, Object adObj, Object windowObj) {
                fireDecodedEvent(EVENT_INTG_AD_DISPLAYED, ident, json, (WebView) adObj, (View) windowObj);
            }

            @Override
            public final void onAdDisplayedExtra(JSONObject json, Object adObj, Object windowObj) {
                fireDecodedEvent(EVENT_INTG_AD_DISPLAYED_EXTRA, ident, json, (WebView) adObj,
                        (View) windowObj);
            }

            @Override
            public final void onCustomEvent(JSONObject json, Object adObj, Object windowObj) {
                fireDecodedEvent(EVENT_CUSTOM, ident, json, (WebView) adObj, (View) windowObj);
            }

            @Override
            public final void onViewAttached(JSONObject json, Object adObj, Object windowObj) {
                fireDecodedEvent(EVENT_INTG_WEBVIEW_ATTACHED, ident, json, (WebView) adObj,
                        (View) windowObj);
            }

            @Override
            public final void onWebChromeClientEvent(JSONObject json, Object adObj, Object errObj,
                    Object windowObj) {
                fireDecodedEvent(EVENT_WEB_CHROME_CLIENT, ident, json, (WebView) adObj, errObj,
                        (View) windowObj);
            }
        });
    }

    @Deprecated
    @Override
    public void removeWindowViewListener(JSONObject origJson) {
        // origJson is ignored; window-view handlers are cleared through the registry.
        clearWindowViewAdHandlers();
    }

    @Deprecated
    @Override
    public void setupViewListeners(JSONObject origJson) {
        // With a null filter the handler still goes through addFilteredViewHandler; the registry
        // decides what a null filter matches.
        setupViewListeners(origJson, null);
    }

    @Deprecated
    @Override
    public void setupViewListeners(JSONObject origJson, ViewFilter viewFilter) {
        final String ident = origJson.optString(decodeString(118, true, 14, 10, "").intern());

        // The ad object is cast to View rather than WebView here. Passing null first makes this
        // listener the afterListener of createViewListenerProxy, so it runs directly on the
        // calling thread while a default ViewAdListener is run through runOnConnectorThread.
        setupViewAdsHandler(origJson, null, new IViewAdListener() {
            @Override
            public final void onAdClicked(JSONObject json, Object adObj, Object errObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_CLICKED, ident, json, (View) adObj, errObj,
                        (Activity) actObj);
            }

            @Override
            public final void onViewAttached(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_WEBVIEW_ATTACHED, ident, json, (View) adObj, (Activity) actObj);
            }

            @Override
            public final void onAdClickedFromJs(JSONObject json, Object adObj, Object errObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_CLICKED, ident, json, (View) adObj, errObj,
                        (Activity) actObj);
            }

            @Override
            public final void onAdClosed(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_CLOSED, ident, json, (View) adObj, (Activity) actObj);
            }

            @Override
            public final void onWebChromeClientEvent(JSONObject json, Object dataObj,
                    Object errObj, Object actObj) {
                fireDecodedEvent(EVENT_WEB_CHROME_CLIENT, ident, json, (View) dataObj, errObj,
                        (Activity) actObj);
            }

            @Override
            public final void onAdDisplayed(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_DISPLAYED, ident, json, (View) adObj, (Activity) actObj);
            }

            @Override
            public final void onAdDisplayedExtra(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_INTG_AD_DISPLAYED_EXTRA, ident, json, (View) adObj, (Activity) actObj);
            }

            @Override
            public final void onCustomEvent(JSONObject json, Object adObj, Object actObj) {
                fireDecodedEvent(EVENT_CUSTOM, ident, json, (View) adObj, (Activity) actObj);
            }
        }, viewFilter);
    }

    @Deprecated
    @Override
    public void removeViewListeners(JSONObject origJson) {
        // origJson is ignored; the registry's clearViewHandlers decides which view handlers are
        // removed.
        clearViewAdsHandlers();
    }

    /**
     * Set up a frame listener.
     *
     * @param frameListener A frame listener
     */
    public void setupFrameListener(FrameListener frameListener) {
        // Frame listeners are kept by the agent rather than by this bridge, so
        // unregisterFromAllEvents leaves them in place.
        getAgent().setupFrameListener(frameListener);
    }

    /**
     * Remove a frame listener.
     *
     * @param frameListener A frame listener
     */
    public void removeFrameListener(FrameListener frameListener) {
        getAgent().removeFrameListener(frameListener);
    }

    /**
     * Convenience form with only a first listener; the last-listener slot gets a default
     * ActivityAdListener.
     */
    public void setupActivityAdHandler(JSONObject options, IActivityAdListener listener) {
        setupActivityAdHandler(options, listener, null);
    }

    public void setupActivityAdHandler(JSONObject options, final IActivityAdListener firstListener,
            final IActivityAdListener lastListener) {
        // Null listeners are replaced with ActivityAdListener defaults so the chain below can call
        // both slots without null checks.
        final IActivityAdListener listener = firstListener != null ? firstListener
                : new ActivityAdListener();
        final IActivityAdListener afterListener = lastListener != null ? lastListener
                : new ActivityAdListener();

        // Every callback of this chain calls afterListener (the lastListener argument) before
        // listener (the firstListener argument), on the thread that delivers it. Example: after
        // setupActivityAdHandler(opts, a, b), a click runs b.onAdClicked and then a.onAdClicked.
        adHandlers.addActivityHandler(options, new IActivityAdListener() {
            @Override
            public final void onAdClicked(JSONObject json, Object adObj, Object errObj, Object activityObj) {
                afterListener.onAdClicked(json, adObj, errObj, activityObj);
                listener.onAdClicked(json, adObj, errObj, activityObj);
            }

            @Override
            public final void onAdClickedFromJs(JSONObject json, Object adObj, Object errObj, Object activityObj) {
                afterListener.onAdClickedFromJs(json, adObj, errObj, activityObj);
                listener.onAdClickedFromJs(json, adObj, errObj, activityObj);
            }

            @Override
            public final void onAdClosed(JSONObject json, Object adObj, Object activityObj) {
                afterListener.onAdClosed(json, adObj, activityObj);
                listener.onAdClosed(json, adObj, activityObj);
            }

            @Override
            public final void onAdDisplayed(JSONObject json, Object adObj, Object activityObj) {
                afterListener.onAdDisplayed(json, adObj, activityObj);
                listener.onAdDisplayed(json, adObj, activityObj);
            }

            @Override
            public final void onAdDisplayedExtra(JSONObject json, Object adObj, Object activityObj) {
                afterListener.onAdDisplayedExtra(json, adObj, activityObj);
                listener.onAdDisplayedExtra(json, adObj, activityObj);
            }

            @Override
            public final void onCustomEvent(JSONObject json, Object adObj, Object actObj) {
                afterListener.onCustomEvent(json, adObj, actObj);
                listener.onCustomEvent(json, adObj, actObj);
            }

            @Override
            public final void onViewAttached(JSONObject json, Object adObj, Object actObj) {
                afterListener.onViewAttached(json, adObj, actObj);
                listener.onViewAttached(json, adObj, actObj);
            }

            @Override
            public final void onWebChromeClientEvent(JSONObject json, Object dataObj,
                    Object errObj, Object actObj) {
                afterListener.onWebChromeClientEvent(json, dataObj, errObj, actObj);
                listener.onWebChromeClientEvent(json, dataObj, errObj, actObj);
            }
        }, new ActivityLifecycleAdapter() {
            // This second argument to addActivityHandler reports resumes and pauses through
            // sendEvent, with a payload from buildActivityJson.
            @Override
            public final void onActivityResumed(Activity activity) {
                sendEvent(EVENT_ACT_RESUMED, buildActivityJson(activity));
            }

            @Override
            public final void onActivityPaused(Activity activity) {
                sendEvent(EVENT_ACT_PAUSED, buildActivityJson(activity));
            }
        });
    }

    /**
     * removeActivityListener also ends up here; the registry decides what is removed.
     */
    public void clearActivityAdHandlers() {
        adHandlers.clearActivityHandlers();
    }

    public void setupWindowViewAdHandler(JSONObject options, IWindowViewAdListener listener) {
        setupWindowViewAdHandler(options, listener, null);
    }

    /**
     * Same order as the activity form: lastListener runs before firstListener for every
     * window-view callback, and null slots get WindowViewAdListener defaults.
     */
    public void setupWindowViewAdHandler(JSONObject options, final IWindowViewAdListener firstListener,
            final IWindowViewAdListener lastListener) {
        final IWindowViewAdListener listener = firstListener != null ? firstListener
                : new WindowViewAdListener();
        final IWindowViewAdListener afterListener = lastListener != null ? lastListener
                : new WindowViewAdListener();

        adHandlers.addWindowViewHandler(options, new IWindowViewAdListener() {
            @Override
            public final void onAdClicked(JSONObject json, Object adObj, Object errORObj, Object windowViewObj) {
                afterListener.onAdClicked(json, adObj, errORObj, windowViewObj);
                listener.onAdClicked(json, adObj, errORObj, windowViewObj);
            }

            @Override
            public final void onAdClickedFromJs(JSONObject json, Object adObj, Object errORObj, Object windowViewObj) {
                afterListener.onAdClickedFromJs(json, adObj, errORObj, windowViewObj);
                listener.onAdClickedFromJs(json, adObj, errORObj, windowViewObj);
            }

            @Override
            public final void onAdClosed(JSONObject json, Object adObj, Object windowViewObj) {
                afterListener.onAdClosed(json, adObj, windowViewObj);
                listener.onAdClosed(json, adObj, windowViewObj);
            }

            @Override
            public final void onAdDisplayed(JSONObject json, Object adObj, Object windowViewObj) {
                afterListener.onAdDisplayed(json, adObj, windowViewObj);
                listener.onAdDisplayed(json, adObj, windowViewObj);
            }

            @Override
            public final void onAdDisplayedExtra(JSONObject json, Object adObj, Object windowViewObj) {
                afterListener.onAdDisplayedExtra(json, adObj, windowViewObj);
                listener.onAdDisplayedExtra(json, adObj, windowViewObj);
            }

            @Override
            public final void onCustomEvent(JSONObject json, Object adObj, Object actOrWindowObj) {
                afterListener.onCustomEvent(json, adObj, actOrWindowObj);
                listener.onCustomEvent(json, adObj, actOrWindowObj);
            }

            @Override
            public final void onViewAttached(JSONObject json, Object adObj, Object actOrWindowObj) {
                afterListener.onViewAttached(json, adObj, actOrWindowObj);
                listener.onViewAttached(json, adObj, actOrWindowObj);
            }

            @Override
            public final void onWebChromeClientEvent(JSONObject json, Object dataObj,
                    Object errORObj, Object windowViewObj) {
                afterListener.onWebChromeClientEvent(json, dataObj, errORObj, windowViewObj);
                listener.onWebChromeClientEvent(json, dataObj, errORObj, windowViewObj);
            }
        });
    }

    public void clearWindowViewAdHandlers() {
        adHandlers.clearWindowViewHandlers();
    }

    public void setupViewAdsHandler(JSONObject options, IViewAdListener listener) {
        // The cast selects the overload whose third parameter is an IViewAdListener; a bare null
        // would also match the ViewFilter overload and the call would not compile.
        setupViewAdsHandler(options, listener, (IViewAdListener) null);
    }

    /**
     * listener is run on the connector thread and afterListener is called directly; see
     * createViewListenerProxy for the order.
     */
    public void setupViewAdsHandler(JSONObject options, IViewAdListener listener, IViewAdListener afterListener) {
        adHandlers.addViewHandler(options, createViewListenerProxy(listener, afterListener));
    }

    /**
     * No after listener is given; the filter is handed on to the registry's
     * addFilteredViewHandler.
     */
    public void setupViewAdsHandler(JSONObject options, IViewAdListener listener, ViewFilter viewFilter) {
        setupViewAdsHandler(options, listener, null, viewFilter);
    }

    public void setupViewAdsHandler(JSONObject options, IViewAdListener listener,
            IViewAdListener afterListener, ViewFilter viewFilter) {
        adHandlers.addFilteredViewHandler(options, createViewListenerProxy(listener, afterListener), viewFilter);
    }

    public void clearViewAdsHandlers() {
        adHandlers.clearViewHandlers();
    }

    /**
     * Passes the stored object through the agent's copyJSONObject on each read.
     */
    public JSONObject getCurrentJson() {
        return getAgent().copyJSONObject(currentJson);
    }

    /**
     * Stores whatever copyJSONObject returns for the json and its true flag.
     */
    public void setCurrentJson(JSONObject json) {
        currentJson = getAgent().copyJSONObject(json, true);
    }

    /**
     * Forwards an event to the ad event sender.
     *
     * @param evtName  The name of the event
     * @param jsonData The event data; a copy of it is sent
     */
    public void sendEvent(String evtName, JSONObject jsonData) {
        // jsonData is reassigned to the agent's copyJSONObject result before dispatch, so every
        // branch below receives that result rather than the argument.
        jsonData = getAgent().copyJSONObject(jsonData);

        // Names are compared in order with equals, so at most one sender method runs and a name
        // matching no branch is dropped without effect. RESET only resets the sender's last
        // timestamp and does not use jsonData.
        if (evtName.equals(AdEvents.RESET)) {
            adEventSender.resetLastTimestamp();
        } else if (evtName.equals(AdEvents.AD_REQUESTED)) {
            // Each remaining branch forwards the prepared JSON to exactly one AdEventDispatcher
            // method; the pairing lives only here, so a new event name needs its own branch.
            adEventSender.onAdRequested(jsonData);
        } else if (evtName.equals(AdEvents.AD_LOADED)) {
            adEventSender.onAdLoaded(jsonData);
        } else if (evtName.equals(AdEvents.AD_LOAD_FAILED)) {
            adEventSender.onAdFailed(jsonData);
        } else if (evtName.equals(AdEvents.AD_DISPLAYED)) {
            adEventSender.onAdShown(jsonData);
        } else if (evtName.equals(AdEvents.AD_DISPLAYED_EXTRA)) {
            adEventSender.onAdDeferred(jsonData);
        } else if (evtName.equals(AdEvents.AD_CLICKED)) {
            adEventSender.onAdViewed(jsonData);
        } else if (evtName.equals(AdEvents.AD_CLOSED)) {
            adEventSender.onAdClosed(jsonData);
        } else if (evtName.equals(AdEvents.AD_REWARDED)) {
            adEventSender.onAdReward(jsonData);
        } else if (evtName.equals(AdEvents.VIDEO_STARTED)) {
            adEventSender.onAdStarted(jsonData);
        } else if (evtName.equals(AdEvents.VIDEO_COMPLETED)) {
            adEventSender.onAdCompleted(jsonData);
        } else if (evtName.equals(AdEvents.VIDEO_SKIPPED)) {
            adEventSender.onAdSkipped(jsonData);
        } else if (evtName.equals(AdEvents.ACTIVITY_RESUMED)) {
            adEventSender.onAdCancelled(jsonData);
        } else if (evtName.equals(AdEvents.ACTIVITY_PAUSED)) {
            adEventSender.onAdPending(jsonData);
        } else if (evtName.equals(AdEvents.WEBVIEW_ATTACHED)) {
            adEventSender.onAdReady(jsonData);
        } else if (evtName.equals(AdEvents.WEB_CHROME_CLIENT)) {
            adEventSender.onAdAttempt(jsonData);
        } else if (evtName.equals(AdEvents.CUSTOM)) {
            adEventSender.onAdRetry(jsonData);
        } else if (evtName.equals(AdEvents.AD_EXPIRED)) {
            adEventSender.onAdExpired(jsonData);
        } else if (evtName.equals(AdEvents.AD_LEFT_APPLICATION)) {
            adEventSender.onAdWatched(jsonData);
        } else if (evtName.equals(AdEvents.IMPRESSION)) {
            adEventSender.onAdImpression(jsonData);
        } else if (evtName.equals(AdEvents.AD_CLICKED_FROM_JS)) {
            adEventSender.onAdPause(jsonData);
        } else if (evtName.equals(AdEvents.PLACEMENT_READY)) {
            adEventSender.onAdTimeout(jsonData);
        } else if (evtName.equals(AdEvents.PLACEMENT_UNAVAILABLE)) {
            adEventSender.onAdMuted(jsonData);
        } else if (evtName.equals(AdEvents.BANNER_SHOWN)) {
            adEventSender.onAdUnmuted(jsonData);
        } else if (evtName.equals(AdEvents.BANNER_HIDDEN)) {
            adEventSender.onAdInteract(jsonData);
        } else if (evtName.equals(AdEvents.INTERSTITIAL_SHOWN)) {
            adEventSender.onAdInstall(jsonData);
        } else if (evtName.equals(AdEvents.INTERSTITIAL_CLOSED)) {
            adEventSender.onAdOpen(jsonData);
        } else if (evtName.equals(AdEvents.AUCTION_WON)) {
            adEventSender.onAdRefresh(jsonData);
        } else if (evtName.equals(AdEvents.CONFIG_RECEIVED)) {
            adEventSender.onAdPlayback(jsonData);
        } else if (evtName.equals(AdEvents.ERROR)) {
            adEventSender.onAdError(jsonData);
        }
    }

    /**
     * Wraps instance so that, whichever thread fires the event, instance.onEvent is queued on the
     * connector handler. Registering again under the same name replaces the earlier handler, since
     * the map holds one per name.
     */
    public void registerForEvent(String event, final LocalEvent instance) {
        // the registered event is delivered on the connector thread
        registerForEventOnMainThread(event, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject json, final Object... args) {
                // Posting rather than runOnConnectorThread keeps delivery queued even when the
                // event fires on the connector thread, so the handler never runs inside the code
                // that fired it.
                postOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        instance.onEvent(json, args);
                    }
                });
            }
        });
    }

    /**
     * Stores instance unwrapped, so it runs inline on whatever thread fires the event.
     * Synchronized with unregisterFromAllEvents so a put and a clear cannot interleave.
     */
    public synchronized void registerForEventOnMainThread(String event, LocalEvent instance) {
        registeredEvents.put(event, instance);
    }

    /**
     * Handler chains in adHandlers and frame listeners kept by the agent are not touched.
     */
    public synchronized void unregisterFromAllEvents() {
        registeredEvents.clear();

        // After this no lifecycle callbacks arrive, so the lifecycle events can no longer fire
        // even if handlers are registered again.
        ActivityTracker.getInstance().removeListener(this);
    }

    public void onCallbackReceived(CallbackSafeRunnable e) {
        onCallbackReceived(e, false);
    }

    /**
     * Without forceQueue the callback is posted straight to the connector handler. With it, the
     * extra hop through the main thread makes the callback wait behind work already queued there.
     * Any Throwable from posting is swallowed, so a failed post just drops the callback.
     */
    public void onCallbackReceived(final CallbackSafeRunnable e, boolean forceQueue) {
        try {
            if (!forceQueue) {
                postOnConnectorThread(e);
            } else {
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        postOnConnectorThread(e);
                    }
                });
            }
        } catch (Throwable ignored) {
            // errors while posting the callback are ignored
        }
    }

    /**
     * Delegates to ThreadHelper; whether the runnable runs inline on the main thread is decided
     * there.
     */
    public void runOnMainThread(SafeRunnable e) {
        ThreadHelper.runOnMainThread(e);
    }

    public void postOnMainThread(SafeRunnable e) {
        ThreadHelper.postToMain(e);
    }

    /**
     * Behaves exactly like postDelayedOnMainThread.
     */
    @Deprecated
    public void postDeplayedOnMainThread(SafeRunnable e, long delayMillis) {
        ThreadHelper.postDelayedToMain(e, delayMillis);
    }

    public void postDelayedOnMainThread(SafeRunnable e, long delayMillis) {
        ThreadHelper.postDelayedToMain(e, delayMillis);
    }

    /**
     * On the connector handler's own thread the runnable runs synchronously before this returns;
     * on any other thread, including one with no looper where myLooper returns null, it is posted
     * and runs later.
     */
    public void runOnConnectorThread(SafeRunnable e) {
        if (Looper.myLooper() == getAgent().getConnectorHandler().getLooper()) {
            e.run();
        } else {
            postOnConnectorThread(e);
        }
    }

    /**
     * Handler.post appends e to the connector looper's queue; its boolean result is not checked.
     */
    public void postOnConnectorThread(SafeRunnable e) {
        getAgent().getConnectorHandler().post(e);
    }

    /**
     * The delay is measured with Handler.postDelayed's uptime clock, so time spent in deep sleep
     * does not count toward it.
     */
    public void postDelayedOnConnectorThread(SafeRunnable e, long delayMillis) {
        getAgent().getConnectorHandler().postDelayed(e, delayMillis);
    }

    public String getWebViewJs() {
        return getConnector().getWebViewScript();
    }

    /**
     * The script result is moved onto the connector thread before the caller's callback sees it;
     * if the result already arrives on that thread, the callback runs inline.
     */
    public void callUtilsJsFunction(final JsCallback callback, String evaluate, Object...params) {
        getConnector().callJsFunction(new JsCallback() {
            @Override
            public void onResult(final String result) {
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        callback.onResult(result);
                    }
                });
            }
        }, evaluate, params);
    }

    public JSONObject getRemoteConfig() {
        return getConnector().getMergedConfig();
    }

    /**
     * Returns an empty object when the remote config has no regex section; if the key holds a
     * value that is not an object, optJSONObject gives null instead. Each call to getRemoteConfig
     * goes through getMergedConfig again.
     */
    public JSONObject getConfigRegexJson() {
        return getRemoteConfig().has(REMOTE_CONF_REGEX_KEY) ?
                getRemoteConfig().optJSONObject(REMOTE_CONF_REGEX_KEY) : new JSONObject();
    }

    /**
     * A missing regex id gives an empty array, so the agent's regex helpers receive an empty list
     * rather than null.
     */
    public JSONArray getConfigRegexArray(String regexId) {
        return getConfigRegexJson().has(regexId) ?
                getConfigRegexJson().optJSONArray(regexId) : new JSONArray();
    }

    /**
     * Same fallback for the query-params section: missing gives an empty object.
     */
    public JSONObject getConfigQueryParamsJson() {
        return getRemoteConfig().has(REMOTE_CONF_QUERY_PARAMS_KEY) ?
                getRemoteConfig().optJSONObject(REMOTE_CONF_QUERY_PARAMS_KEY) : new JSONObject();
    }

    public JSONArray getConfigQueryParamArray(String queryParamsId) {
        return getConfigQueryParamsJson().has(queryParamsId) ?
                getConfigQueryParamsJson().optJSONArray(queryParamsId): new JSONArray();
    }

    /**
     * Same fallback for the keys section, read by getConfigKeyArray and getFirstValueForArrayKey.
     */
    public JSONObject getConfigKeysJson() {
        return getRemoteConfig().has(REMOTE_CONF_KEY_KEYS) ?
                getRemoteConfig().optJSONObject(REMOTE_CONF_KEY_KEYS) : new JSONObject();
    }

    public JSONArray getConfigKeyArray(String keysArrayKey) {
        return getConfigKeysJson().has(keysArrayKey) ?
                getConfigKeysJson().optJSONArray(keysArrayKey) : new JSONArray();
    }

    /**
     * Asks the agent which key from the configured list to use for json, then reads that key with
     * optString.
     */
    public String getFirstValueForArrayKey(JSONObject json, String keysArrayKey) {
        return json.optString(getAgent().getFirstKey(json, getConfigKeyArray(keysArrayKey)));
    }

    /**
     * The named regex array comes from the config with an empty-array fallback; the match itself
     * is done by the agent.
     */
    public String getFirstMatchForRegexArrayKey(String regexString, String regexArray) {
        return getAgent().getFirstRegexMatch(regexString, getConfigRegexArray(regexArray));
    }

    /**
     * Unlike the other helpers this reads the array with optJSONArray directly, so an absent key
     * passes null rather than an empty array to matchesOne.
     */
    public boolean matchesOneFromRegexJson(String regexString, String regexesArrayKey) {
        return getAgent().matchesOne(regexString, getConfigRegexJson().optJSONArray(regexesArrayKey));
    }

    /**
     * The named parameter list comes from the config with an empty-array fallback; the agent
     * extracts the value from urlString.
     */
    public String getFirstQueryParamForArrayKey(String urlString, String paramsArrayKey) {
        return getAgent().getFirstQueryParam(urlString, getConfigQueryParamArray(paramsArrayKey));
    }

    /**
     * A View holds a single click listener, so setOnClickListener drops the previous one; the swap
     * goes through runOnMainThread because views belong to the UI thread.
     */
    public void replaceOnClickListener(final View view, final View.OnClickListener newListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                view.setOnClickListener(newListener);
            }
        });
    }

    /**
     * Same as the click variant: the view's single touch listener is replaced, not added to.
     */
    public void replaceOnTouchListener(final View view, final View.OnTouchListener newListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                view.setOnTouchListener(newListener);
            }
        });
    }

    /**
     * The view is cast to VideoView inside the runnable, so only a VideoView works here; the
     * MediaPlayer overload needs no cast.
     */
    @Deprecated
    public void replaceOnMediaCompletionListener(final View view, final MediaPlayer.OnCompletionListener newListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                ((VideoView) view).setOnCompletionListener(newListener);
            }
        });
    }

    /**
     * A MediaPlayer keeps one completion listener, so this replaces any earlier one.
     */
    public void replaceOnMediaCompletionListener(final MediaPlayer mediaPlayer, final MediaPlayer.OnCompletionListener newListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                mediaPlayer.setOnCompletionListener(newListener);
            }
        });
    }

    /**
     * The view is cast to VideoView inside the runnable; the MediaPlayer overload below avoids the
     * cast.
     */
    @Deprecated
    public void replaceOnMediaPreparedListener(final View view, final MediaPlayer.OnPreparedListener newListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                ((VideoView) view).setOnPreparedListener(newListener);
            }
        });
    }

    /**
     * Replaces the player's single prepared listener on the main-thread path.
     */
    public void replaceOnMediaPreparedListener(final MediaPlayer mediaPlayer, final MediaPlayer.OnPreparedListener newListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                mediaPlayer.setOnPreparedListener(newListener);
            }
        });
    }

    /**
     * Replaces the player's single info listener on the main-thread path.
     */
    public void replaceOnMediaInfoListener(final MediaPlayer mediaPlayer, final MediaPlayer.OnInfoListener newListener) {
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                mediaPlayer.setOnInfoListener(newListener);
            }
        });
    }

    public MediaPlayer getMediaPlayer(VideoView v) {
        return getAgent().getMediaPlayer(v);
    }

    /**
     * The cast to Object selects the overload with a T default value; a bare null would match both
     * three-argument overloads and not compile.
     */
    public <T> T getObject(Class type, FieldDefinition definition) {
        return (T) getObject(type, definition, (Object) null);
    }

    public <T> T getObject(Class type, FieldDefinition definition, T defaultValue) {
        return getObject(type, null, definition, defaultValue);
    }

    public <T> T getObject(Class type, Object originObject, FieldDefinition definition) {
        return getObject(type, originObject, definition, null);
    }

    /**
     * Every overload ends here. Any Exception from the agent's lookup is reported with the
     * searched type, the target class and the connector display name, and defaultValue is
     * returned, so callers see no Exception from this method.
     */
    public <T> T getObject(Class type, Object originObject, FieldDefinition definition, T defaultValue) {
        T result;
        try {
            result =  getAgent().getObject(type, originObject, definition, defaultValue);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(107, false, 34, 29, "").intern(),
                    decodeString(107, true, 14, 6, "").intern() + definition.getTypeToFind()
                    + decodeString(101, true, 11, 4, "").intern() + type
                    + decodeString(106, true, 6, 5, "").intern(),
                    getConnector().getConnectorDisplayName(), e);
            result = defaultValue;
        }
        return result;
    }

    /**
     * proxiedListener receives the caller's first listener and is run through
     * runOnConnectorThread, while listener receives the after listener and is called directly;
     * null slots get ViewAdListener defaults.
     */
    private IViewAdListener createViewListenerProxy(IViewAdListener proxiedListener, IViewAdListener listener) {
        proxiedListener = proxiedListener != null ? proxiedListener : new ViewAdListener();
        listener = listener != null ? listener : new ViewAdListener();

        // Final copies let the anonymous classes capture them, and owner names the outer instance
        // inside the nested runnables.
        final ConnectorAdBridge owner = this;
        final IViewAdListener pListener = listener;
        final IViewAdListener pProxiedListener = proxiedListener;
        // the second listener is called directly, the first one on the connector thread
        return new IViewAdListener() {
            @Override
            public final void onAdClicked(final JSONObject json, Object adObj, final Object errORObj, Object actObj) {
                // The casts happen on the calling thread, so an object of the wrong type fails
                // before either listener runs.
                final View view = (View) adObj;
                final Activity activity = (Activity) actObj;
                // The direct listener always runs before the proxied call is scheduled; on the
                // connector thread the proxied call then runs inline right after it, elsewhere it
                // runs later.
                pListener.onAdClicked(json, view, errORObj, activity);
                owner.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        pProxiedListener.onAdClicked(json, view, errORObj, activity);
                    }
                });
            }

            @Override
            public final void onAdClosed(final JSONObject json, Object adObj, Object actObj) {
                final View view = (View) adObj;
                final Activity activity = (Activity) actObj;
                pListener.onAdClosed(json, view, activity);
                owner.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        pProxiedListener.onAdClosed(json, view, activity);
                    }
                });
            }

            @Override
            public final void onAdDisplayed(final JSONObject json, Object adObj, Object actObj) {
                final View view = (View) adObj;
                final Activity activity = (Activity) actObj;
                pListener.onAdDisplayed(json, view, activity);
                owner.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        pProxiedListener.onAdDisplayed(json, view, activity);
                    }
                });
            }

            @Override
            public final void onAdDisplayedExtra(final JSONObject json, Object adObj, Object actObj) {
                final View view = (View) adObj;
                final Activity activity = (Activity) actObj;
                pListener.onAdDisplayedExtra(json, view, activity);
                owner.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        pProxiedListener.onAdDisplayedExtra(json, view, activity);
                    }
                });
            }

            @Override
            public final void onCustomEvent(final JSONObject json, Object adObj, Object actObj) {
                final View view = (View) adObj;
                final Activity activity = (Activity) actObj;
                pListener.onCustomEvent(json, view, activity);
                owner.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        pProxiedListener.onCustomEvent(json, view, activity);
                    }
                });
            }

            @Override
            public final void onViewAttached(final JSONObject json, Object adObj, Object actObj) {
                final View view = (View) adObj;
                final Activity activity = (Activity) actObj;
                pListener.onViewAttached(json, view, activity);
                owner.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        pProxiedListener.onViewAttached(json, view, activity);
                    }
                });
            }

            @Override
            public final void onAdClickedFromJs(final JSONObject json, Object adObj, final Object errORObj, Object actObj) {
                final View view = (View) adObj;
                final Activity activity = (Activity) actObj;
                pListener.onAdClickedFromJs(json, view, errORObj, activity);
                owner.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        pProxiedListener.onAdClickedFromJs(json, view, errORObj, activity);
                    }
                });
            }

            @Override
            public final void onWebChromeClientEvent(final JSONObject json, Object adObj, final Object data, Object actObj) {
                // The third argument is forwarded as data in the position the other callbacks use
                // for the error object.
                final View view = (View) adObj;
                final Activity activity = (Activity) actObj;
                pListener.onWebChromeClientEvent(json, view, data, activity);
                owner.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        pProxiedListener.onWebChromeClientEvent(json, view, data, activity);
                    }
                });
            }
        };
    }

    @Override
    public DralatecConnector getConnector() {
        return connector;
    }

    @Override
    public Context getContext() {
        return getConnector().getContext();
    }

    @Override
    public IAgent getAgent() {
        return getConnector().getAgent();
    }

    /**
     * The expander is added to the sender the agent returns at call time.
     */
    @Override
    public void addEventExpander(ConnectorEventExpander eventExpander) {
        getAgent().getAdEventSender().addExpander(eventExpander);
    }

    /**
     * Each lifecycle event gets a fresh empty JSONObject plus the activity and bundle; nothing
     * happens unless a handler is registered under exactly that name.
     */
    private void fireLocalEvent(String localEventType, Activity activity, Bundle bundle) {
        LocalEvent event = registeredEvents.get(localEventType);
        if (event != null) {
            event.onEvent(new JSONObject(), activity, bundle);
        }
    }

    /**
     * The lookup key is the event name, a fixed separator from decodeString and the ident, so a
     * handler must be registered under that combined name; this form passes the view and the
     * target.
     */
    private void fireDecodedEvent(String eventName, String ident, JSONObject json, View view, Object target) {
        LocalEvent event = registeredEvents.get(eventName + decodeString(70, true, 1, 1, "").intern() + ident);
        if (event != null) {
            event.onEvent(json, view, target);
        }
    }

    /**
     * Form for callbacks that carry an error or data object, passed between the view and the
     * target.
     */
    private void fireDecodedEvent(String eventName, String ident, JSONObject json, View view, Object extra,
            Object target) {
        LocalEvent event = registeredEvents.get(eventName + decodeString(70, true, 1, 1, "").intern() + ident);
        if (event != null) {
            event.onEvent(json, view, extra, target);
        }
    }

    /**
     * Passes a null bundle; only onActivityCreated and onActivitySaveInstanceState pass one.
     */
    @Override
    public void onAppSentToBackground(Activity activity) {
        // user has left activity
        fireLocalEvent(EVENT_APP_TO_BACKGROUND, activity, null);
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
        // app has returned to foreground (by displaying an activity of your
        // application)
        fireLocalEvent(EVENT_APP_TO_FOREGROUND, activity, null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        fireLocalEvent(EVENT_ACTIVITY_CREATED, activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // your activity has become visible
        fireLocalEvent(EVENT_ACTIVITY_STARTED, activity, null);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // your activity has become visible (it is now "resumed")
        fireLocalEvent(EVENT_ACTIVITY_RESUMED, activity, null);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // another activity is taking focus (this activity is about to be
        // "paused")
        fireLocalEvent(EVENT_ACTIVITY_PAUSED, activity, null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // your activity is no longer visible (it is now "stopped")
        fireLocalEvent(EVENT_ACTIVITY_STOPPED, activity, null);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        fireLocalEvent(EVENT_ACTIVITY_SAVE_INSTANCE_STATE, activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // activity being destroyed
        fireLocalEvent(EVENT_ACTIVITY_DESTROYED, activity, null);
    }

    /**
     * Builds the payload for the resume and pause events of setupActivityAdHandler: connector
     * name, connector version, full SDK version and the activity's class name.
     */
    final JSONObject buildActivityJson(Activity activity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            jsonObject.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            jsonObject.put(EVENT_KEY_SIV, getConnector().getFullSdkVersion());
            // activity must be non-null; getClass on null throws a NullPointerException, which the
            // JSONException catch below does not handle.
            jsonObject.put(decodeString(111, false, 7, 4, "").intern(), activity.getClass().getName());
        } catch (final JSONException ignored) {
            // The error is only logged, and the object is returned with the entries that were put
            // before the failure.
            LogUtils.LogError(decodeString(107, false, 34, 29, "").intern(),
                    decodeString(108, false, 30, 26, "").intern());
        }
        return jsonObject;
    }

    /**
     * Decodes an encoded string: shifts each char, rotates the result right by
     * {@code rotate} places and, if asked, reverses it.
     */
    static String decodeString(int code, boolean reverse, int length, int rotate, java.lang.String str) {
        // Steps: each of the first length characters is shifted by code minus decodeKey, then the
        // first rotate characters move to the end, then the whole array is reversed if asked. str
        // needs at least length characters and rotate must lie between 0 and length.
        char[] chars = str != null ? str.toCharArray() : null;
        // The result always has exactly length characters; characters of str beyond that are
        // ignored.
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            // The char arithmetic wraps modulo 65536 and the net shift is code minus decodeKey;
            // with code 14 and decodeKey at 12, a character of value 100 becomes 102.
            decoded[i] = (char) (chars[i] + code);
            decoded[i] -= decodeKey;
        }
        // A rotate of zero leaves the shifted order unchanged.
        if (rotate > 0) {
            char[] temp = new char[length];
            System.arraycopy(decoded, 0, temp, 0, length);
            // Both copies read from temp, which keeps the order from before the rotation; with
            // length 4 and rotate 1, ABCD becomes BCDA.
            System.arraycopy(temp, 0, decoded, length - rotate, rotate);
            System.arraycopy(temp, rotate, decoded, 0, length - rotate);
        }
        // Reversal runs after the rotation, so BCDA from the example above becomes ADCB.
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = decoded[length - i - 1];
            }
            decoded = reversed;
        }
        return new String(decoded);
    }
}
