package com.dralatec.traceback.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts inside the app process: an intent reaches the receivers registered here whose
 * filter holds its action, on the main thread, and never leaves the process (the arguments of
 * a local event stay in this process's memory).
 */
final class BroadcastHelper {

    private static BroadcastHelper instance;

    private final Context context;

    /** The registered receivers with their filters, in the order they were registered */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

    private BroadcastHelper(Context context) {
        this.context = context;
    }

    /** The one helper of the app */
    static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    /** Returns the filter the receiver was registered with, or null if it wasn't */
    synchronized IntentFilter unregisterReceiver(BroadcastReceiver receiver) {
        return receivers.remove(receiver);
    }

    /** Posts the intent to each receiver whose filter holds its action */
    void sendBroadcast(final Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().hasAction(intent.getAction())) {
                    targets.add(entry.getKey());
                }
            }
        }

        for (final BroadcastReceiver receiver : targets) {
            ThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        }
    }
}
