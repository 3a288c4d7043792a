package com.dralatec.traceback.events;

import android.view.View;
import android.view.ViewGroup;

/**
 * Puts {@link TouchTracker}'s overlay over a view group, filling it, and has the group tell the layout
 * listener when its layout changes. Off the main thread it throws, and TouchTracker posts it there.
 */
final class OverlayRunnable implements Runnable {
    private ViewGroup group;
    private View overlay;
    private View.OnLayoutChangeListener layoutListener;

    OverlayRunnable(TouchTracker monitor, ViewGroup group, View overlay, View.OnLayoutChangeListener layoutListener) {
        this.group = group;
        this.overlay = overlay;
        this.layoutListener = layoutListener;
    }

    @Override
    public final void run() {
        group.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        group.removeOnLayoutChangeListener(layoutListener);
        group.addOnLayoutChangeListener(layoutListener);
    }
}
