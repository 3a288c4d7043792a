/*
 * Central event pipeline: events become JSON through EventGenerator, are stored in a
 * RecordRepository, and are later loaded and sent as one batch through Dispatcher from a dedicated
 * handler thread. Sending is gated under the object lock by started (set by resume, cleared by
 * stop), a non-empty session id, and pending, which stays true from the start of a batch until its
 * response, its error or an early exit. scheduleCheck counts stored records and posts a delayed
 * send; it runs at construction, on network changes, after each stored event and on going to
 * background. The constructor also installs a process-wide uncaught-exception handler and activity
 * listeners that log app-count events.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventTracker {

    // Encoded string table and key read by decode(char, int, int)
    private static char[] encodedChars = {};
    private static long charKey = -8550680876522352823L;

    private EventGenerator eventGenerator;
    RecordRepository syncManager;
    private AppInfoProvider packageQuerier;
    Dispatcher dispatcher;
    PathBuilder pathBuilder;
    private TimeResponse settings;
    ServerTimeSync timeSync;
    /**
     * True after a background transition; the next foreground callback uses it to log a resume
     * event, then clears it.
     */
    private boolean backgrounded;

    private boolean started;
    private boolean pending;

    private Context context;

    interface Acceptor {
        void accept(JSONObject json);
    }


    /**
     * Bound to the looper of the HandlerThread created in the constructor; DelayedCheckCallback
     * clears and posts on it.
     */
    Handler handler;

    private NetworkListener resumeListener;


    /**
     * FlushListener copies this under the lock before notifying, so adding a listener never
     * disturbs an ongoing notification.
     */
    List<EventListener> listeners = new ArrayList<>();
    /**
     * Callbacks are never removed here; ResponseHandler runs each of them on every 403 response.
     */
    List<AsyncKeyValueStore.DoneCallback> eventQueue = new ArrayList<>();

    /**
     * Field initializers run before the constructor body, so this captures the handler that was
     * set before this tracker installs its own.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public EventTracker(final Context context,
                        ConfigState configState,
                        PathBuilder pathBuilder,
                        boolean appInBackground) {
        // Each uncaught exception is reported, treated as going to background so a send is
        // scheduled, and then passed on to the previously installed handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Encoded string tables and offsets read by decode()
            private short[] shortTable;
            private byte[] byteTable = {};
            private int charBase = 437522626;
            private int lengthOffset = 10;
            private int tableBase = -2066072408;

            @Override
            public final void uncaughtException(Thread thread, Throwable ex) {
                ErrorReporter.logTraced(decode(2066072408, (byte) 0, -437522543, -11, (short) 0).intern(),
                        decode(2066072424, (byte) 0, -437522541, -11, (short) 0).intern(),
                        decode(2066072442, (byte) 0, -437522542, -11, (short) 0).intern(), ex);
                onBackground();
                EventTracker.this.defaultHandler.uncaughtException(thread, ex);
            }

            // First char is charBase + base; each next char adds the table value (plus shift, XOR
            // mask) read at a position moving backwards. Count is lengthDelta + lengthOffset; here
            // -11 + 10 = -1, so the length is read from the table, and the indexes land on entries
            // 0, 16 and 34.
            private String decode(int index, byte mask, int base, int lengthDelta, short shift) {
                StringBuilder builder = new StringBuilder();
                int count = lengthDelta + lengthOffset;
                boolean fromTable = count == -1;
                if (fromTable) {
                    // the length is stored in the table itself
                    if (byteTable != null) {
                        count = (byte) (byteTable[tableBase + index] + lengthOffset);
                    } else {
                        count = (short) (shortTable[tableBase + index] + lengthOffset);
                    }
                }
                if (count > 0) {
                    int position = index + count - 2 + tableBase + (fromTable ? 1 : 0);
                    char current = (char) (charBase + base);
                    builder.append(current);
                    for (int i = 1; i < count; i++) {
                        if (byteTable != null) {
                            current = (char) (((byte) (byteTable[position] + shift) ^ mask) + current);
                        } else {
                            current = (char) (((short) (shortTable[position] + shift) ^ mask) + current);
                        }
                        position--;
                        builder.append(current);
                    }
                }
                return builder.toString();
            }
        });

        this.pathBuilder = pathBuilder;
        this.context = context;
        this.packageQuerier = new AppInfoProvider(context);
        AsyncKeyValueStore keyValueStore = new AsyncKeyValueStore(context, decode('\0', 25, 0).intern(), decode('\u9ae6', 24, 25).intern());
        this.syncManager = new RecordRepository(decode('\u7949', 8, 49).intern(), decode('\0', 6, 57).intern(), keyValueStore);

        int launches;
        // Launch counter stored as a decimal string and bumped on each construction, e.g. stored 4
        // becomes 5; missing or empty starts at 1, and a non-numeric value makes parseInt throw.
        String existingLaunches = keyValueStore.get(decode('\0', 10, 305).intern());
        if (!TextUtils.isEmpty(existingLaunches)) {
            launches = Integer.parseInt(existingLaunches) + 1;
        } else {
            launches = 1;
        }
        keyValueStore.put(decode('\0', 10, 305).intern(), String.valueOf(launches));

        // A random UUID is created only when none is stored, so later constructions reuse the same
        // value.
        String contextHost = keyValueStore.get(decode('\0', 16, 315).intern());
        if (TextUtils.isEmpty(contextHost)) {
            contextHost = UUID.randomUUID().toString();
            keyValueStore.put(decode('\0', 16, 315).intern(), contextHost);
        }
        this.eventGenerator = new EventGenerator(context, configState, launches, contextHost);
        this.dispatcher = new Dispatcher(context);
        this.started = false;
        this.settings = new TimeResponse();

        // Send checks run on this thread's looper, not on the caller's thread.
        HandlerThread handlerThread = new HandlerThread(decode('\0', 14, 63).intern());
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        this.timeSync = new ServerTimeSync(context, launches);
        // backgrounded starts as the negation of appInBackground; with appInBackground false it is
        // true, so the first foreground callback logs a resume event.
        this.backgrounded = !appInBackground;
        // sendPendingEvents still returns early here until resume sets started.
        scheduleCheck(true);
        // Each network state change schedules a non-immediate check, so a delay applies while
        // fewer records than the retry count are stored.
        this.resumeListener = new NetworkListener() {
            @Override
            public final void onStateChanged() {
                scheduleCheck(false);
            }
        };
        this.dispatcher.getStorage().addListener(this.resumeListener);

        ActivityListener listener = new ActivityListener() {
            @Override
            public void onAppSentToBackground(Activity activity) {
                EventTracker.this.onBackground();

            }

            @Override
            public void onAppReturnedToForeground(Activity activity) {
                // Only a return after a background transition, or the initial state set above,
                // logs a resume app-count event.
                if (EventTracker.this.backgrounded) {
                    EventTracker.this.packageQuerier.listInstalledApps(new AppListCallback(EventTracker.this, new ResumeCallback(EventTracker.this)));
                }
                EventTracker.this.backgrounded = false;
            }
        };

        ActivityTracker.getInstance().addListener(listener);
    }

    /**
     * Settings are replaced at once under the lock; with syncWithServer true, their times also go
     * to ServerTimeSync on the main thread.
     */
    public final synchronized void setSettings(final TimeResponse adSettings, boolean syncWithServer) {
        this.settings = adSettings;
        if (!syncWithServer) {
            return;
        }
        ThreadHelper.runOnMainThread(new SafeRunnable() {

            @Override
            public void safeRun() {
                EventTracker.this.timeSync.setTimes(adSettings);
            }
        });

    }

    /**
     * Clearing started makes later sendPendingEvents calls return early; queued checks are dropped
     * and the network listener is detached, and resume does not attach it again.
     */
    public final synchronized void stop() {
        this.started = false;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        this.dispatcher.load();

        if (this.resumeListener != null) {
            this.dispatcher.getStorage().removeListener(this.resumeListener);
        }

    }

    public final synchronized void resume() {
        this.started = true;
        scheduleCheck(true);
    }

    public final synchronized void addListener(EventListener listener) {
        this.listeners.add(listener);
    }

    public final synchronized void addStoredEvent(AsyncKeyValueStore.DoneCallback storedEvent) {
        this.eventQueue.add(storedEvent);

    }

    public final void startSession() {
        this.packageQuerier.listInstalledApps(new AppListCallback(this, new StartCallback(this)));

    }

    public final void resumeSession() {
        this.packageQuerier.listInstalledApps(new AppListCallback(this, new ResumeCallback(this)));
    }

    /**
     * Called by the activity listener and the crash handler: it marks the app as backgrounded,
     * logs an app-count event through StartCallback, and replaces queued checks with an immediate
     * one. Exceptions are reported rather than thrown, which keeps the crash handler going on to
     * the previous handler.
     */
    public final void onBackground() {
        try {
            this.backgrounded = true;
            this.packageQuerier.listInstalledApps(new AppListCallback(this, new StartCallback(this)));
            synchronized (this) {
                if (this.handler != null) {
                    this.handler.removeCallbacksAndMessages(null);
                }
                scheduleCheck(true);
            }
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 16, 77).intern(), decode('\0', 26, 93).intern(), e, false);
        }
    }

    /**
     * Three fields are always set, the flavor only when non-empty, then extra is merged in; a
     * JSONException is logged and the partly filled object is returned.
     */
    public static JSONObject buildEventJson(String name, String session, String sessionName, String flavor, JSONObject extra) {
        JSONObject json = new JSONObject();
        try {
            json.put(decode('\0', 5, 119).intern(), name);
            json.put(decode('\ua9bb', 5, 124).intern(), session);
            json.put(decode('\u2ba0', 6, 129).intern(), sessionName);
            if (!TextUtils.isEmpty(flavor)) {
                json.put(decode('\u7972', 5, 135).intern(), flavor);
            }
            if (extra != null) {
                JsonUtils.merge(json, extra);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 16, 77).intern(), decode('\u4bc0', 26, 140).intern(), e);
        }
        return json;
    }

    public final void logEvent(String name, JSONObject value) {
        logEventWithData(name, value, null);
    }

    /**
     * Names in the settings' excluded list only produce a debug log; others go to EventGenerator
     * with the current connection state, and FlushListener stores the result. Exceptions are
     * reported, not thrown.
     */
    public final void logEventWithData(String name, JSONObject data, JSONObject value) {
        LogUtils.LogDebug(decode('\0', 16, 77).intern(), decode('\ud423', 22, 166).intern() + name + decode('\0', 17, 188).intern(), data);
        try {
            if (!this.getSettings().getExcludedUrls().contains(name)) {
                LogUtils.LogDebug(decode('\0', 16, 77).intern(), decode('\0', 32, 255).intern() + name);
                this.eventGenerator.generateEvent(name, data, value, this.dispatcher.getStorage().isConnected(), new FlushListener(this));
                return;
            } else {
                LogUtils.LogDebug(decode('\0', 16, 77).intern(), decode('\0', 29, 205).intern() + name + decode('\ua81a', 21, 234).intern());
                return;
            }
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 16, 77).intern(), decode('\0', 18, 287).intern(), e, false);
        }
    }

    private synchronized boolean isPending() {
        return this.pending;
    }


    final synchronized void setPending(boolean pending) {
        this.pending = pending;
    }

    final synchronized TimeResponse getSettings() {
        return this.settings;
    }

    private synchronized boolean isStarted() {
        return this.started;
    }

    /**
     * Counting is asynchronous; DelayedCheckCallback picks the delay once the count arrives.
     */
    final synchronized void scheduleCheck(boolean immediate) {
        this.syncManager.countRecords(new DelayedCheckCallback(this, immediate));
    }

    /**
     * Guards run in order (started, non-empty session id, pending), and pending is set only after
     * all of them pass; each early exit in RecordsHandler and both of its response callbacks clear
     * it again.
     */
    final synchronized void sendPendingEvents() {
        if (!this.isStarted()) {
            return;
        }

        String sessionId = this.eventGenerator.getSession().getId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        if (this.isPending()) {
            return;
        }

        this.setPending(true);
        LogUtils.LogDebug(decode('\0', 16, 77).intern(), decode('\0', 25, 331).intern());

        final class RecordsHandler implements ResponseCallback, RecordRepository.RecordsCallback {

            private EventTracker tracker;

            RecordsHandler(EventTracker tracker) {
                this.tracker = tracker;
            }

            /**
             * Records are polled from a PriorityQueue, so they are handled in CachedRecord's
             * natural ordering, which must be Comparable or add throws ClassCastException.
             */
            @Override
            public final void onRecords(List<JsonMessage> records) {
                try {
                    if (records == null || records.isEmpty()) {
                        tracker.setPending(false);
                        return;
                    }

                    PriorityQueue queue = new PriorityQueue();
                    for (JsonMessage record : records) {
                        queue.add(new CachedRecord(record));
                    }

                    List pending = new ArrayList();
                    CachedRecord record = (CachedRecord) queue.poll();

                    while (record != null) {
                        // Records whose name is in the settings' hosts list are not sent but go to
                        // persistRecord; the others get the current session id as label when
                        // theirs is empty.
                        if (!tracker.getSettings().getHosts().contains(record.getName())) {
                            if (TextUtils.isEmpty(record.getLabel())) {
                                record.setLabel(tracker.eventGenerator.getSession().getId());
                            }

                            pending.add(record);
                        } else {
                            tracker.syncManager.persistRecord(record.getRecord());
                        }

                        record = (CachedRecord) queue.poll();
                    }

                    if (pending.isEmpty()) {
                        tracker.setPending(false);
                        return;
                    }

                    JSONArray jsonArray = new JSONArray();
                    Iterator pendingIterator = pending.iterator();

                    while (pendingIterator.hasNext()) {
                        CachedRecord pendingRecord = (CachedRecord) pendingIterator.next();
                        JSONObject json = pendingRecord.getJson();
                        // A missing field under this key is filled from the record's TIME_KEY
                        // value, or 0 when that is absent.
                        if (!json.has(decode('\0', 3, 356).intern())) {
                            long dispatchTime = json.optLong(EventFields.TIME_KEY);

                            try {
                                json.put(decode('\0', 3, 356).intern(), dispatchTime);
                            } catch (JSONException e) {
                                // the record is sent without the copied time
                            }
                        }

                        // When mergeJson returns true, the record is saved again, with no
                        // completion runnable, so the stored copy matches what is sent.
                        if (tracker.timeSync.mergeJson(json)) {
                            tracker.syncManager.saveRecord(pendingRecord.getRecord(), null);
                        }

                        jsonArray.put(json);
                    }

                    // One batch event wraps all kept records; GeneratedEventListener submits it,
                    // and ResponseHandler persists the records on a 2xx status.
                    tracker.eventGenerator.generateBatchEvent(jsonArray, tracker.dispatcher.getStorage().isConnected(), new GeneratedEventListener(tracker, jsonArray, pending, this));
                } catch (Exception e) {
                    // Any failure while building the batch clears pending so the next check can
                    // run.
                    tracker.setPending(false);
                    return;
                }

            }

            @Override
            public final void onResponse(Payload payload) {
                // A response clears pending and schedules a non-immediate check for any records
                // still stored.
                tracker.setPending(false);
                tracker.scheduleCheck(false);
            }

            @Override
            public final void onError(Payload payload, String message) {
                // An error only clears pending; the next send waits for another trigger.
                tracker.setPending(false);
            }
        }
        this.syncManager.loadRecords(this.getSettings().getRetryCount(), new RecordsHandler(this));
    }

    /**
     * Reads length chars from encodedChars starting at offset, XORing each with i times charKey
     * (low 16 bits) and the key char; e.g. decode(key, 16, 77) reads entries 77 to 92.
     */
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * charKey ^ key);
        }
        return new String(chars);
    }
}
