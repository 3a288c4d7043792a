/*
 * Keeps a weak set of the window root views seen on earlier frames and, on each frame from
 * FrameMonitor, compares it with the current window views from ViewListenerAccessor. Every
 * listener hears of the roots that went first, then of the new ones. The watcher subscribes to
 * FrameMonitor when its first listener is added and unsubscribes when the last one is removed,
 * clearing its roots then, so a later first listener starts from an empty set.
 */
package com.dralatec.traceback.events;

import android.view.View;

import com.dralatec.traceback.FrameListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the app's windows: on each frame it compares their root views with those it saw before, and tells
 * its listeners of the roots that appeared and of those that went.
 */
final class WindowWatcher implements FrameListener {

    private static WindowWatcher instance;

    private final List<ViewTreeListener> listeners = new ArrayList<ViewTreeListener>();
    /**
     * Weak keys let a root the app drops be collected without an onTreeRemoved call. The value
     * only marks presence, so put returning null means a new root.
     */
    private final Map<View, Boolean> roots = new WeakHashMap<View, Boolean>();

    static synchronized WindowWatcher getInstance() {
        if (instance == null) {
            instance = new WindowWatcher();
        }
        return instance;
    }

    /**
     * A late listener is replayed every root already known, so it sees the same trees as the
     * earlier listeners.
     */
    synchronized void addListener(ViewTreeListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            FrameMonitor.getInstance().addListener(this);
        }
        for (View root : roots.keySet()) {
            listener.onTreeChanged(root);
        }
    }

    synchronized void removeListener(ViewTreeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            FrameMonitor.getInstance().removeListener(this);
            roots.clear();
        }
    }

    @Override
    public synchronized void onFrame(long frameTimeNanos) {
        List<View> current = ViewListenerAccessor.getWindowViews();
        List<View> gone = new ArrayList<View>(roots.keySet());
        gone.removeAll(current);
        for (View root : gone) {
            roots.remove(root);
            // Each loop walks a copy of the listener list, so a listener that adds or removes
            // listeners inside its callback cannot cause a ConcurrentModificationException.
            for (ViewTreeListener listener : new ArrayList<ViewTreeListener>(listeners)) {
                listener.onTreeRemoved(root);
            }
        }
        for (View root : current) {
            // put returns null only for a root not seen before, so a root that stays open triggers
            // onTreeChanged once, not on every frame.
            if (roots.put(root, true) == null) {
                for (ViewTreeListener listener : new ArrayList<ViewTreeListener>(listeners)) {
                    listener.onTreeChanged(root);
                }
            }
        }
    }
}
