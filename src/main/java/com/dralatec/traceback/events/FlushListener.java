/*
 * Handles each newly generated single event: merges server time, drops every key listed in the
 * settings' URLs, stores the record, then on the main thread notifies a snapshot of the listeners
 * and schedules a send check through FlushRunnable.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;

import org.json.JSONObject;

class FlushListener implements EventGenerator.EventCallback {

    final EventTracker tracker;

    FlushListener(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onEventGenerated(JSONObject json) {
        this.tracker.timeSync.mergeJson(json);

        for (String url : this.tracker.getSettings().getUrls()) {
            json.remove(url);
        }

        JsonMessage record = RecordRepository.parseRecord(json);
        CachedRecord cachedRecord = new CachedRecord(record);
        // The settings' batch size is stored as the record's flags before saving.
        cachedRecord.setFlags(this.tracker.getSettings().getBatchSize());
        SafeRunnable r = new FlushRunnable(this);
        // The same runnable goes to saveRecord and is also posted below; repeated checks are
        // harmless because DelayedCheckCallback clears queued ones first.
        this.tracker.syncManager.saveRecord(cachedRecord.getRecord(), r);
        JSONObject recordJson = cachedRecord.getJson();
        ArrayList listenerList;

        synchronized (this.tracker) {
            listenerList = new ArrayList(this.tracker.listeners);
        }

        ThreadHelper.runOnMainThread(new ListenerNotifier(tracker, listenerList, recordJson));
        ThreadHelper.runOnMainThread(r);
    }
}
