/*
 * Runs a self-renewing Choreographer callback. Adding the first listener posts it on the main
 * thread, and each frame reposts it while listeners remain, so the chain ends at the first frame
 * that finds the list empty. Listeners are copied under the lock and called outside it.
 */
package com.dralatec.traceback.events;

import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners of each frame the app draws, from the main thread's {@link Choreographer},
 * for as long as it has listeners.
 */
final class FrameMonitor implements Choreographer.FrameCallback {

    private static FrameMonitor instance;

    private final List<FrameListener> listeners = new ArrayList<FrameListener>();

    /**
     * Created lazily under the class lock, so concurrent first calls share one monitor.
     */
    static synchronized FrameMonitor getInstance() {
        if (instance == null) {
            instance = new FrameMonitor();
        }
        return instance;
    }

    synchronized void addListener(FrameListener listener) {
        listeners.add(listener);
        // Only the step from no listeners to one posts the callback. Later additions join the
        // callback chain already running.
        if (listeners.size() == 1) {
            ThreadHelper.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    Choreographer.getInstance().postFrameCallback(FrameMonitor.this);
                }
            });
        }
    }

    synchronized void removeListener(FrameListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void doFrame(final long frameTimeNanos) {
        List<FrameListener> current;
        synchronized (this) {
            // The copy lets a listener add or remove listeners from onFrame without changing the
            // list being iterated.
            current = new ArrayList<FrameListener>(listeners);
            if (!current.isEmpty()) {
                // Reposting before the listeners run keeps the next frame scheduled even if a
                // listener throws.
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
        for (final FrameListener listener : current) {
            // Each listener runs synchronously on this frame's thread, in its own SafeRunnable, in
            // the order the listeners were added.
            new SafeRunnable() {
                @Override
                public void safeRun() {
                    listener.onFrame(frameTimeNanos);
                }
            }.run();
        }
    }
}
