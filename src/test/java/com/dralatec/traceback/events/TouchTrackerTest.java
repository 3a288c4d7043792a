package com.dralatec.traceback.events;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TouchTrackerTest {

    private static final int OVERLAY_ID = 160766228;

    @After
    public void forgetTheTrackers() {
        ReflectionHelpers.setStaticField(TouchTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(WindowWatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(FrameMonitor.class, "instance", null);
    }

    // What WindowWatcher tells the registered tracker when a window's root view appears
    private static void windowAppeared(View root) {
        TouchTracker.getInstance().register();
        ViewTreeListener listener = ReflectionHelpers.getField(TouchTracker.getInstance(), "viewTreeListener");
        listener.onTreeChanged(root);
    }

    @Test
    public void putsTheTouchOverlayOverTheContentOfANewWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(new Button(activity));
        activity.setContentView(layout);

        windowAppeared(activity.getWindow().getDecorView());

        View overlay = activity.findViewById(OVERLAY_ID);
        assertTrue(overlay instanceof TouchOverlay);
        ViewGroup parent = (ViewGroup) overlay.getParent();
        assertTrue(parent.getChildAt(parent.getChildCount() - 1) == overlay);
    }

    @Test
    public void leavesAGroupOfTextOnlyAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(new TextView(activity));

        TouchTracker.attachOverlay(TouchTracker.getInstance(), layout, TouchTracker.newLayoutListener(TouchTracker.getInstance(), layout));

        assertNull(layout.findViewById(OVERLAY_ID));
    }
}
