/*
 * Turns ad lifecycle callbacks into named analytics events. Each public onAd method adjusts the
 * JSON payload and hands it, with an event name from decode, to expandData, which posts the
 * inherited sendEvent onto the supplied Handler. Maps keyed by ad id record when an ad was last
 * shown, viewed or attempted; they suppress duplicate reports and add counters to later events.
 * Ads of any type other than banner, native, native HTML or external get an elapsed time measured
 * from lastTimestamp, which onAdShown moves. At most once per ten seconds, records loaded from a
 * KeyValueStore are sent again.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventDispatcher extends EventReporter {
    /**
     * Minimum gap between two reloads of stored records in refreshAdsIfDue: 10 s, which is 10000
     * ms.
     */
    private static final long throttleIntervalMillis = TimeUnit.SECONDS.toMillis(10);
    /**
     * Shared table read by decode; loadDecodeTable fills it with 816 chars when the class is
     * initialized.
     */
    private static char[] decodeChars;
    /**
     * Each char that decode produces is XORed with its index times this value.
     */
    private static long decodeKey;

    static {
        // Must run before any decode call, including the static ones in fillAdvertiserId, so the
        // table is filled when the class is initialized.
        loadDecodeTable();
    }

    /**
     * Holds destination records saved by fillAdIdentifiers, which refreshAdsIfDue later loads and
     * sends again.
     */
    private KeyValueStore store;
    /**
     * Start point for ELAPSED_TIME values. It is set at construction, by resetLastTimestamp, and
     * by onAdShown for non-custom types.
     */
    private long lastTimestamp = System.currentTimeMillis();
    /**
     * Wall-clock time of the last reload. It starts at 0, so the first check after construction
     * always reloads.
     */
    private long lastRefreshTime;
    /**
     * Payload timestamp of the most recent onAdClosed, used to space out the synthetic show events
     * that close creates.
     */
    private long lastClosedTime = 0;
    private Handler handler;
    /**
     * Elapsed-realtime time of the last show for each ad id. An entry means the ad counts as on
     * screen until onAdClosed removes it.
     */
    private Map<String, Long> lastShownTimes = new HashMap<>();
    /**
     * Count of non-repeated views for each ad id, reset to 0 on each reported show.
     */
    private Map<String, Integer> displayCounts = new HashMap<>();
    /**
     * Start time of the touch seen at each ad id's last view. A view with the same touch counts as
     * repeated.
     */
    private Map<String, Long> lastSeenTimes = new HashMap<>();
    /**
     * Attempt or watch count for each non-custom ad id, reset to 0 when that ad is shown.
     */
    private Map<String, Integer> impressionCounts = new HashMap<>();
    /**
     * True once onAdAttempt has run for an ad id. It stops onAdWatched from counting the same
     * showing a second time.
     */
    private Map<String, Boolean> shownFlags = new HashMap<>();
    private AdListener listener;

    public AdEventDispatcher(Context context, Handler handler, EventTracker sink, TimeSource timeSource) {
        super(sink, timeSource);
        this.handler = handler;
        this.store = new KeyValueStore(context);
        // Both transitions only call refreshAdsIfDue, so stored records can be sent even when no
        // ad event arrives.
        ActivityTracker.getInstance().addListener(new AppStateListener() {
            @Override
            public final void onAppSentToBackground(Activity activity) {
                refreshAdsIfDue();
            }

            @Override
            public final void onAppReturnedToForeground(Activity activity) {
                refreshAdsIfDue();
            }
        });
    }

    public final void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the base of later ELAPSED_TIME values to now, so durations are measured from this
     * call.
     */
    public final void resetLastTimestamp() {
        this.lastTimestamp = System.currentTimeMillis();
    }

    /**
     * Reports a show unless it duplicates a recent one, then resets the per-ad counters that
     * views, attempts and watches build on.
     */
    public final void onAdShown(JSONObject data) {
        Long now;
        boolean forceDisplay;
        int type;
        // A missing ad id becomes the empty string, so all such ads share one set of map entries.
        String adId = data.optString(JsonKeys.AD_ID, "");
        forceDisplay = data.optBoolean(JsonKeys.FORCE_DISPLAY);
        // These keys are removed before the duplicate check, so a show event never carries them.
        data.remove(JsonKeys.FORCE_DISPLAY);
        data.remove(JsonKeys.ELAPSED_TIME);
        type = data.optInt(JsonKeys.AD_TYPE);
        if (Advertising.AdType.fromInt(type) == Advertising.AdType.EXTERNAL) {
            // External ads get a fixed suffix on their id. The suffixed id is written back into
            // the payload and used for every map lookup below.
            adId = adId + decode('\u40ab', 0, 4).intern();
            try {
                data.put(JsonKeys.AD_ID, adId);
            } catch (JSONException ignored) {
            }
        }
        // Elapsed realtime is used here rather than wall-clock time, so duplicate gaps are not
        // affected when the device clock changes.
        now = TracebackUtils.elapsedRealtime();
        // An already shown ad is reported again only for banner, native and external ads shown more than 250 ms later
        if (!forceDisplay && lastShownTimes.containsKey(adId)) {
            Advertising.AdType adType = Advertising.AdType.fromInt(type);
            boolean isCustomAd = adType == Advertising.AdType.BANNER
                    || adType == Advertising.AdType.NATIVE
                    || adType == Advertising.AdType.NATIVE_HTML
                    || adType == Advertising.AdType.EXTERNAL;
            // Non-custom types are always dropped as repeats; custom types are dropped only within
            // 250 ms. Example: a banner shown at 1000 ms and again at 1200 ms gives 200 ≤ 250, so
            // the second show only refreshes the stored time to 1200 and returns; a third at 1500
            // gives 300 and is reported.
            if (!isCustomAd || now.longValue() - lastShownTimes.get(adId).longValue() <= 250) {
                lastShownTimes.put(adId, now);
                return;
            }
        }
        // A reported show restarts view counting, so the next onAdViewed counts 1 again.
        displayCounts.put(adId, 0);
        lastSeenTimes.put(adId, 0L);
        Advertising.AdType adType = Advertising.AdType.fromInt(type);
        if (adType != Advertising.AdType.BANNER
                && adType != Advertising.AdType.NATIVE
                && adType != Advertising.AdType.NATIVE_HTML
                && adType != Advertising.AdType.EXTERNAL) {
            // For non-custom types the show time becomes the base for ELAPSED_TIME, taken from the
            // payload timestamp when present and from the clock otherwise.
            lastTimestamp = data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis());
            impressionCounts.put(adId, 0);
            shownFlags.put(adId, Boolean.FALSE);
        }

        // With SKIP_DISPLAY set, no listener call or event happens, but the show time below is
        // still stored, so later duplicates are still suppressed.
        if (!data.has(JsonKeys.SKIP_DISPLAY)) {
            if (listener != null) {
                listener.adDisplayed(data.optString(JsonKeys.AD_SOURCE), Advertising.AdType.fromInt(type));
            }
            fillAdvertiserId(data);
            expandData(decode('\u8054', 4, 12).intern(), data);
        }
        // Stored after the event is queued, so a re-entrant call from onAdViewed or onAdClosed
        // finds the ad marked as shown from then on.
        lastShownTimes.put(adId, now);
    }

    public final void onAdRequested(JSONObject data) {
        expandData(decode('\0', 16, 19).intern(), data);
    }

    /**
     * Loaded, completed, skipped and attempt events share applyDisplayDelay, which adds
     * ELAPSED_TIME for non-custom types.
     */
    public final void onAdLoaded(JSONObject data) {
        applyDisplayDelay(data);
        fillAdvertiserId(data);
        expandData(decode('\ubc82', 35, 12).intern(), data);
    }

    public final void onAdDeferred(JSONObject data) {
        applyDisplayDelay(data);
        fillAdvertiserId(data);
        try {
            // The timestamp is moved 5 ms later only when one is present. A payload without it is
            // sent without one.
            if (data.has(JsonKeys.TIMESTAMP)) {
                data.put(JsonKeys.TIMESTAMP, data.optLong(JsonKeys.TIMESTAMP) + 5);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(),
                    decode('\ue451', 733, 23).intern(), e);
        }
        // The event is sent 5 ms later through a Handler bound to the calling thread's Looper, so
        // the caller must be on a thread that has one. The same data object is captured and sent
        // then.
        new Handler().postDelayed(new SafeRunnable() {
            private final char[] table = {};

            @Override
            public final void safeRun() {
                expandData(decodeName(new int[]{}, "", false).intern(), data);
            }

            // Rebuilds an event name from the table: params are offset, length, shift and rotation
            private String decodeName(int[] params, String flags, boolean reversed) {
                // Param slots: 0 is the start in the table, 1 the length, 2 the amount subtracted
                // from each char, and 3 the left rotation.
                try {
                    byte[] flagBytes = flags != null ? flags.getBytes("ISO-8859-1") : null;
                    int offset = params[0];
                    int length = params[1];
                    int shift = params[2];
                    int rotation = params[3];
                    char[] source = new char[length];
                    System.arraycopy(table, offset, source, 0, length);
                    char[] result;
                    // When flags are given, each char is twice its source char plus its flag,
                    // minus the char before it. Example: source {3, 4} with flags {1, 0} gives 7,
                    // then 8 − 7 = 1.
                    if (flagBytes != null) {
                        result = new char[length];
                        char previous = '\0';
                        for (int i = 0; i < length; i++) {
                            if (flagBytes[i] == 1) {
                                result[i] = (char) ((source[i] << 1) + 1 - previous);
                            } else {
                                result[i] = (char) ((source[i] << 1) - previous);
                            }
                            previous = result[i];
                        }
                    } else {
                        result = source;
                    }
                    if (rotation > 0) {
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        // Rotates left by rotation places. Example: length 5 and rotation 2 turn
                        // abcde into cdeab.
                        System.arraycopy(copy, 0, result, length - rotation, rotation);
                        System.arraycopy(copy, rotation, result, 0, length - rotation);
                    }
                    if (reversed) {
                        char[] copy = new char[length];
                        for (int i = 0; i < length; i++) {
                            copy[i] = result[length - i - 1];
                        }
                        result = copy;
                    }
                    // Subtracts params[2] rather than the local shift; both hold the same value.
                    if (shift > 0) {
                        for (int i = 0; i < length; i++) {
                            result[i] -= params[2];
                        }
                    }
                    return new String(result);
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }
        }, 5);
    }

    public final void onAdStarted(JSONObject data) {
        expandData(decode('\ue745', 47, 11).intern(), data);
    }

    public final void onAdCompleted(JSONObject data) {
        applyDisplayDelay(data);
        expandData(decode('\0', 58, 11).intern(), data);
    }

    /**
     * Impression events get destination fields and, for non-custom types, the time since the base
     * timestamp.
     */
    public final void onAdImpression(JSONObject data) {
        fillAdIdentifiers(data);
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            boolean isCustomAd = type == Advertising.AdType.BANNER
                    || type == Advertising.AdType.NATIVE
                    || type == Advertising.AdType.NATIVE_HTML
                    || type == Advertising.AdType.EXTERNAL;
            // An ELAPSED_TIME already in the payload is kept, not overwritten.
            if (!data.has(JsonKeys.ELAPSED_TIME)) {
                if (!isCustomAd) {
                    data.put(JsonKeys.ELAPSED_TIME, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastTimestamp);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(),
                    decode('\u9bf2', 89, 50).intern());
        }
        expandData(decode('\uaea8', 139, 11).intern(), data);
    }

    /**
     * Counts distinct views, can create a missing show event, and reports either a view or a
     * repeat.
     */
    public final void onAdViewed(JSONObject data) {
        // The copy is taken before any changes, so a synthetic show below gets the caller's
        // original fields.
        JSONObject carry = JsonUtils.copyJson(data);
        String adId = data.optString(JsonKeys.AD_ID, "");
        boolean isRepeated = data.optBoolean(JsonKeys.REPEATED);
        // A view not marked repeated by the caller is still treated as repeated when it has the
        // same touch start as the last view of this ad. The touch start is stored either way.
        if (!isRepeated) {
            Long lastSeen = lastSeenTimes.get(adId);
            long currentTouch = TouchTracker.getInstance().getLastTouch().getStart();
            if (lastSeen != null && currentTouch == lastSeen.longValue()) {
                isRepeated = true;
            } else {
                isRepeated = false;
            }
            lastSeenTimes.put(adId, currentTouch);
        }
        // Only non-repeated views raise the count. Example: three views from different touches
        // after a show give counts 1, 2 and 3.
        if (!isRepeated) {
            Integer curCount = displayCounts.get(adId);
            displayCounts.put(adId, (curCount == null ? 1 : curCount + 1));
        }
        fillAdvertiserId(data);
        fillAdIdentifiers(data);
        boolean retrospective = false;
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            boolean isCustomAd = type == Advertising.AdType.BANNER
                    || type == Advertising.AdType.NATIVE
                    || type == Advertising.AdType.NATIVE_HTML
                    || type == Advertising.AdType.EXTERNAL;
            // Only non-custom types count as shown implicitly by a view.
            retrospective = !isCustomAd;
            if (!data.has(JsonKeys.ELAPSED_TIME)) {
                if (!isCustomAd) {
                    data.put(JsonKeys.ELAPSED_TIME, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastTimestamp);
                }
            }
            // The count is added only from the second distinct view on, so the first view carries
            // no counter.
            if (!isRepeated) {
                if (displayCounts.get(adId) > 1) {
                    data.put(decode('\ubba0', 150, 8).intern(), displayCounts.get(adId));
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(),
                    decode('\u49a5', 158, 49).intern());
        }
        // An implicit view of a non-custom ad that was never reported as shown creates its show
        // event first, from the untouched copy.
        if (data.optBoolean(JsonKeys.IMPLICIT_DISPLAY)) {
            if (retrospective) {
                if (!lastShownTimes.containsKey(adId)) {
                    onAdShown(carry);
                }
            }
        }
        // A repeated view is reported, under the impression event name, only when it has a
        // destination URL; otherwise it sends nothing.
        if (isRepeated) {
            if (data.has(JsonKeys.DESTINATION_URL)) {
                expandData(decode('\uaea8', 139, 11).intern(), data);
            }
        } else {
            expandData(decode('\0', 207, 10).intern(), data);
        }
    }

    /**
     * One field is removed before sending, so an expired event never carries it.
     */
    public final void onAdExpired(JSONObject data) {
        data.remove(decode('\0', 217, 9).intern());
        expandData(decode('\0', 226, 13).intern(), data);
    }

    /**
     * Cancelled, pending and ready events repeat the ELAPSED_TIME step inline instead of calling
     * applyDisplayDelay. A payload without AD_TYPE only logs an error and is still sent.
     */
    public final void onAdCancelled(JSONObject data) {
        boolean isTypeForDuration;
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            isTypeForDuration = !(type == Advertising.AdType.BANNER
                    || type == Advertising.AdType.NATIVE
                    || type == Advertising.AdType.NATIVE_HTML
                    || type == Advertising.AdType.EXTERNAL);
            if (!data.has(JsonKeys.ELAPSED_TIME)) {
                if (isTypeForDuration) {
                    data.put(JsonKeys.ELAPSED_TIME, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastTimestamp);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(),
                    decode('\0', 239, 51).intern());
        }
        expandData(decode('\udee1', 290, 12).intern(), data);
    }

    public final void onAdPending(JSONObject data) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            boolean isTypeForDuration = !(type == Advertising.AdType.BANNER
                    || type == Advertising.AdType.NATIVE
                    || type == Advertising.AdType.NATIVE_HTML
                    || type == Advertising.AdType.EXTERNAL);
            if (!data.has(JsonKeys.ELAPSED_TIME)) {
                if (isTypeForDuration) {
                    data.put(JsonKeys.ELAPSED_TIME, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastTimestamp);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(),
                    decode('\0', 302, 50).intern());
        }
        expandData(decode('\0', 352, 11).intern(), data);
    }

    public final void onAdReady(JSONObject data) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            boolean isTypeForDuration = !(type == Advertising.AdType.BANNER
                    || type == Advertising.AdType.NATIVE
                    || type == Advertising.AdType.NATIVE_HTML
                    || type == Advertising.AdType.EXTERNAL);
            if (!data.has(JsonKeys.ELAPSED_TIME)) {
                if (isTypeForDuration) {
                    data.put(JsonKeys.ELAPSED_TIME, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastTimestamp);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(),
                    decode('\ua2fd', 363, 48).intern());
        }
        expandData(decode('\0', 411, 9).intern(), data);
    }

    /**
     * Works out a destination id, and records unseen destinations in the store while flagging them
     * in the payload.
     */
    private void fillAdIdentifiers(JSONObject data) {
        String source;
        if (data.has(JsonKeys.DESTINATION_URL)) {
            if (!data.has(JsonKeys.DESTINATION_ID)) {
                try {
                    data.put(JsonKeys.DESTINATION_ID, TracebackUtils.extractIdFromUrl(data.optString(JsonKeys.DESTINATION_URL)));
                }
                catch (JSONException e) {
                    LogUtils.LogError(decode('\0', 69, 20).intern(),
                            decode('\0', 420, 35).intern() + e.getLocalizedMessage());
                }
            }
        }
        // The destination id comes first: given directly, or taken from the destination URL above.
        source = data.optString(JsonKeys.DESTINATION_ID);
        if (TextUtils.isEmpty(source)) {
            // Falls back to the advertiser id only when its type says it is a package name, as
            // fillAdvertiserId sets for ids taken from URLs.
            if (data.optInt(JsonKeys.ADVERTISER_ID_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
                source = data.optString(JsonKeys.ADVERTISER_ID);
            }
        }
        if (!TextUtils.isEmpty(source)) {
            // A destination the store does not report as installed is saved with the payload and
            // marked NEW_DESTINATION. Otherwise a different flag is set.
            if (!store.getTimestamps().isInstalled(source)) {
                store.save(source, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()), data);
                try {
                    data.put(JsonKeys.NEW_DESTINATION, true);
                }
                catch (JSONException e) {
                    // ignored
                }
            }
            else {
                try {
                    data.put(decode('\u9dd7', 455, 9).intern(), true);
                }
                catch (JSONException e) {
                    LogUtils.LogError(decode('\0', 69, 20).intern(),
                            decode('\u9591', 464, 38).intern() + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Sets ADVERTISER_ID and its type from the first of three parsers that succeeds. A payload
     * that already has ADVERTISER_ID is left unchanged.
     */
    private static void fillAdvertiserId(JSONObject data) {
        if (!data.has(JsonKeys.ADVERTISER_ID)) {
            try {
                // The target URL is used when present, and the fallback URL when it is empty.
                String id = data.optString(JsonKeys.TARGET_URL);
                if (TextUtils.isEmpty(id)) {
                    id = data.optString(JsonKeys.FALLBACK_URL);
                }
                // Order matters: a package name wins over the grouped id, which wins over the
                // host. Each success returns at once, so only one pair is written.
                String packageName = TracebackUtils.extractIdFromUrl(id);
                if (!TextUtils.isEmpty(packageName)) {
                    data.put(JsonKeys.ADVERTISER_ID, packageName);
                    data.put(JsonKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                    return;
                }
                String amazonId = TracebackUtils.extractGroup(id);
                if (!TextUtils.isEmpty(amazonId)) {
                    data.put(JsonKeys.ADVERTISER_ID, amazonId);
                    data.put(JsonKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                    return;
                }
                // If all three parsers yield nothing, no advertiser fields are added.
                String domain = TracebackUtils.getHost2(id);
                if (!TextUtils.isEmpty(domain)) {
                    data.put(JsonKeys.ADVERTISER_ID, domain);
                    data.put(JsonKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode('\0', 69, 20).intern(),
                        decode('\u8f78', 502, 33).intern(), e);
            }
        }
    }

    /**
     * Reports a close, first creating a missing show event when the close is implicit, then marks
     * the ad as no longer shown.
     */
    public final void onAdClosed(JSONObject data) {
        JSONObject carry;
        String adId = data.optString(JsonKeys.AD_ID, "");
        boolean retrospective = false;
        if (data.optBoolean(JsonKeys.IMPLICIT_DISPLAY)) {
            if (!lastShownTimes.containsKey(adId)) {
                retrospective = true;
            }
        }
        if (retrospective) {
            // Closes less than 2000 ms apart create only one synthetic show. Example: last close
            // at 10000 and this one at 11500 gives 1500, so no show is added; at 12500 it gives
            // 2500, so one is added.
            if (data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastClosedTime > 2000) {
                carry = JsonUtils.copyJson(data);
                onAdShown(carry);
            }
        }
        applyDisplayDelay(data);
        fillAdvertiserId(data);
        if (listener != null) {
            listener.adClosed(data.optString(JsonKeys.AD_SOURCE), Advertising.AdType.fromInt(data.optInt(JsonKeys.AD_TYPE)));
        }
        expandData(decode('\uda20', 535, 9).intern(), data);
        // Removing the entry lets the next show of this ad be reported instead of being treated as
        // a duplicate.
        lastShownTimes.remove(adId);
        // Stored after sending, so the 2000 ms check above compares against the previous close.
        lastClosedTime = data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Each attempt raises the ad's count. The counter is added from the second attempt on.
     * Example: the first attempt gives 1 with no counter; the second gives 2, so 2 is added.
     */
    public final void onAdAttempt(JSONObject data) {
        String adId = data.optString(JsonKeys.AD_ID, "");
        shownFlags.put(adId, Boolean.TRUE);
        Integer prevAttempts = impressionCounts.get(adId);
        // A missing entry counts as 0, which covers attempts for an ad with no recorded show.
        Integer attemptCount = (prevAttempts == null ? 0 : prevAttempts);
        attemptCount++;
        impressionCounts.put(adId, attemptCount);
        if (impressionCounts.get(adId) != null
                && impressionCounts.get(adId).intValue() > 1) {
            putImpressionCount(data);
        }
        applyDisplayDelay(data);
        expandData(decode('\u92c8', 544, 13).intern(), data);
    }

    /**
     * Retries read the attempt count without raising it.
     */
    public final void onAdRetry(JSONObject data) {
        String adId = data.optString(JsonKeys.AD_ID, "");
        int attempts = impressionCounts.get(adId) == null ? 0 : impressionCounts.get(adId);
        if (attempts > 1) {
            putImpressionCount(data);
        }
        applyDisplayDelay(data);
        expandData(decode('\uef61', 557, 13).intern(), data);
    }

    /**
     * A watch raises the count only when no attempt was seen for this ad since its last show, so
     * an attempt followed by a watch counts once.
     */
    public final void onAdWatched(JSONObject data) {
        String adId = data.optString(JsonKeys.AD_ID, "");
        if (shownFlags.get(adId) == null || !shownFlags.get(adId).booleanValue()) {
            Integer attempts = impressionCounts.get(adId);
            attempts = (attempts == null ? 0 : attempts);
            attempts++;
            impressionCounts.put(adId, attempts);
        }
        Integer attempts = impressionCounts.get(adId);
        attempts = (attempts == null ? 0 : attempts);
        if (attempts > 1) {
            putImpressionCount(data);
        }
        applyDisplayDelay(data);
        fillAdvertiserId(data);
        expandData(decode('\ua442', 570, 15).intern(), data);
    }

    public final void onAdSkipped(JSONObject data) {
        applyDisplayDelay(data);
        expandData(decode('\ub91b', 585, 11).intern(), data);
    }

    public final void onAdError(JSONObject data) {
        expandData(decode('\u5feb', 596, 12).intern(), data);
    }

    public final void onAdFailed(JSONObject data) {
        expandData(decode('\ud20a', 608, 9).intern(), data);
    }

    public final void onAdPause(JSONObject data) {
        expandData(decode('\u2a80', 617, 13).intern(), data);
    }

    public final void onAdTimeout(JSONObject data) {
        fillAdIdentifiers(data);
        expandData(decode('\u7a3b', 630, 11).intern(), data);
    }

    public final void onAdMuted(JSONObject data) {
        expandData(decode('\0', 641, 10).intern(), data);
    }

    public final void onAdUnmuted(JSONObject data) {
        expandData(decode('\0', 651, 11).intern(), data);
    }

    public final void onAdInteract(JSONObject data) {
        expandData(decode('\0', 662, 11).intern(), data);
    }

    public final void onAdInstall(JSONObject data) {
        expandData(decode('\ucc90', 673, 11).intern(), data);
    }

    public final void onAdOpen(JSONObject data) {
        expandData(decode('\0', 684, 10).intern(), data);
    }

    public final void onAdRefresh(JSONObject data) {
        expandData(decode('\0', 694, 11).intern(), data);
    }

    public final void onAdPlayback(JSONObject data) {
        expandData(decode('\ub31f', 705, 15).intern(), data);
    }

    public final void onAdReward(JSONObject data) {
        expandData(decode('\u3edf', 720, 13).intern(), data);
    }

    /**
     * Writes the ad's current attempt count, or 0 when none is recorded, under a decoded key.
     */
    private void putImpressionCount(JSONObject data) {
        String adId = data.optString(JsonKeys.AD_ID, "");
        try {
            data.put(decode('\u6046', 756, 7).intern(), (impressionCounts.get(adId) == null ? 0 : impressionCounts.get(adId)));
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(),
                    decode('\0', 763, 30).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Adds ELAPSED_TIME, which is the payload timestamp (or now) minus lastTimestamp, for
     * non-custom types when it is missing. Example: timestamp 15000 with base 12000 gives 3000. A
     * missing AD_TYPE only logs an error.
     */
    private void applyDisplayDelay(JSONObject data) {
        if (!data.has(JsonKeys.ELAPSED_TIME)) {
            try {
                Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
                if (!(type == Advertising.AdType.BANNER
                        || type == Advertising.AdType.NATIVE
                        || type == Advertising.AdType.NATIVE_HTML
                        || type == Advertising.AdType.EXTERNAL)) {
                    data.put(JsonKeys.ELAPSED_TIME, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastTimestamp);
                }
            }
            catch (JSONException e) {
                LogUtils.LogError(decode('\0', 69, 20).intern(),
                        decode('\0', 793, 13).intern() + JsonKeys.ELAPSED_TIME
                        + decode('\0', 806, 10).intern() + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Every event ends here. The payload is cleaned and then sent on the handler's thread, so
     * callers must not change it after this call.
     */
    public final void expandData(String key, JSONObject data) {
        // Called on each event, so stored records are sent again at most once per throttle
        // interval.
        refreshAdsIfDue();
        String adId = data.optString(JsonKeys.AD_ID, "");
        // An empty ad id is removed, not sent as an empty value.
        if (adId.equals("")) {
            data.remove(JsonKeys.AD_ID);
        }
        data.optBoolean(JsonKeys.IMPLICIT_DISPLAY, false);
        // The implicit-display marker is only for choices made in this class and is removed before
        // sending.
        data.remove(JsonKeys.IMPLICIT_DISPLAY);
        handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                sendEvent(key, data);
            }
        });
    }

    private void refreshAdsIfDue() {
        // Example: last reload at 0 and now at 10001 gives a gap of 10001, over 10000, so a reload
        // happens and the time is stored. A call at 15000 then sees 4999 and skips.
        if (System.currentTimeMillis() - lastRefreshTime > throttleIntervalMillis) {
            lastRefreshTime = System.currentTimeMillis();
            // The reload time is stored before loading starts, so calls made while loading is in
            // progress do not start another load.
            store.load(new KeyValueStore.LoadCallback() {
                private static final long NAME_KEY = -958062618259874128L;

                @Override
                public final void onLoaded(Map<String, JSONObject> values) {
                    // Each loaded record goes back through expandData under one decoded event
                    // name, which checks the throttle again.
                    for (JSONObject old : values.values()) {
                        expandData(decodeName("").intern(), old);
                    }
                }

                // The first char of the encoded string is the key for the remaining chars
                private String decodeName(String encoded) {
                    char[] chars = encoded.toCharArray();
                    char key = chars[0];
                    char[] result = new char[chars.length - 1];
                    for (int i = 1; i < chars.length; i++) {
                        // Each char is XORed with its index times the key char and with NAME_KEY,
                        // keeping the low 16 bits.
                        result[i - 1] = (char) (chars[i] ^ i * key ^ NAME_KEY);
                    }
                    return new String(result);
                }
            });
        }
    }

    // Decodes a string from the shared character table
    private static String decode(char key, int offset, int length) {
        // Reads length chars from offset on. The range must lie inside the 816-char table.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The index times decodeKey is computed as a long, XORed with the table char and the
            // key, and cut to its low 16 bits.
            chars[i] = (char) (decodeChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    static void loadDecodeTable() {
        try {
            char[] table = new char[816];
            // The bytes are read as big-endian chars, two bytes for each char, into exactly 816
            // slots. Too few bytes makes get throw, and the error fails class initialization.
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(table, 0, 816);
            decodeChars = table;
            decodeKey = 1461477062803479445L;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler accept any Throwable without a throws clause. The
        // method never returns, and its return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
