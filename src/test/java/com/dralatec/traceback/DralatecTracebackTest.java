/*
 * Boots the example application under Robolectric, whose start runs the SDK. It then checks that
 * ActivityTracker's singleton was registered as an activity lifecycle callback and that
 * TouchTracker was given a view-tree listener.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralatec.traceback.events.ActivityTracker;
import com.dralatec.traceback.events.TouchTracker;
import com.dralatec.traceback.example.ExampleApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Runs the example host, whose onCreate starts the SDK, and checks what the start set going. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class DralatecTracebackTest {

    /**
     * Clears the static singletons by reflection after each test, so the next application start
     * builds fresh trackers. WindowWatcher and FrameMonitor are reached by class name because they
     * are package-private in another package.
     */
    @After
    public void forgetTheTrackers() throws Exception {
        LogUtils.logDebug = false;
        ReflectionHelpers.setStaticField(ActivityTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(TouchTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.dralatec.traceback.events.WindowWatcher"), "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.dralatec.traceback.events.FrameMonitor"), "instance", null);
    }

    @Test
    public void theStartFollowsTheAppsActivitiesAndTouches() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the Application's private callback list by reflection, since the public API has no
        // way to query which callbacks are registered.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.contains(ActivityTracker.getInstance()));

        assertNotNull(ReflectionHelpers.getField(TouchTracker.getInstance(), "viewTreeListener"));
    }
}
