/*
 * Drives AdHandlerRegistry's activity and view handlers by feeding lifecycle events straight to
 * the single listener it registers with ActivityTracker. It records which contexts the ad listener
 * saw displayed or closed. The tests cover a watched activity that shows once and closes when it
 * finishes, an activity that finishes before showing and closes nothing, a recreated activity that
 * keeps its ad, and a view handler that matches activities by the views they hold. Both handler
 * kinds are cleared after each test, since tracker() expects ActivityTracker to hold exactly one
 * listener.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralatec.traceback.ActivityAdListener;
import com.dralatec.traceback.ViewAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHandlerRegistryTest {

    /**
     * The handler is told to watch this subclass by name. Plain Activity instances serve as the
     * unwatched ones.
     */
    public static class AdActivity extends Activity {
    }

    private final AdHandlerRegistry registry = new AdHandlerRegistry();
    private final List<Object> displayed = new ArrayList<>();
    private final List<Object> closed = new ArrayList<>();
    /**
     * Collects what the lifecycle listener passed to the handler receives, to show which activity
     * events the handler forwards.
     */
    private final List<Activity> resumed = new ArrayList<>();

    private final ActivityAdListener listener = new ActivityAdListener() {
        @Override
        public void onAdDisplayed(JSONObject json, Object ad, Object context) {
            displayed.add(context);
        }

        @Override
        public void onAdClosed(JSONObject json, Object ad, Object context) {
            closed.add(context);
        }
    };

    private final LifecycleListener lifecycle = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumed.add(activity);
        }
    };

    @After
    public void clearHandlers() {
        registry.clearActivityHandlers();
        registry.clearViewHandlers();
    }

    /**
     * Builds a handler config: a JSON object whose CLASSES entry is an array holding the one class
     * name to watch.
     */
    private static JSONObject watching(String className) throws Exception {
        return new JSONObject().put(AdHandlerRegistry.CLASSES, new org.json.JSONArray().put(className));
    }

    // The tracker the handler registered with ActivityTracker, which hands it the activity events
    private static LifecycleListener tracker() {
        // The handler is reached only through ActivityTracker, so the test fails early if more or
        // fewer than one listener is registered.
        List<LifecycleListener> listeners = ActivityTracker.getInstance().getListeners();
        assertEquals(1, listeners.size());
        return listeners.get(0);
    }

    @Test
    public void showsTheAdOfAWatchedActivityOnceAndClosesItWhenTheActivityFinishes() throws Exception {
        registry.addActivityHandler(watching(AdActivity.class.getName()), listener, lifecycle);
        LifecycleListener tracker = tracker();
        Activity ad = Robolectric.buildActivity(AdActivity.class).create().get();
        Activity other = Robolectric.buildActivity(Activity.class).create().get();

        tracker.onActivityCreated(ad, null);
        // The ad must show once despite the repeated resume, and the other activity must show
        // nothing. The forwarded listener is expected to count two of the three resumes.
        tracker.onActivityResumed(ad);
        tracker.onActivityResumed(ad);
        tracker.onActivityResumed(other);
        assertEquals(1, displayed.size());
        assertSame(ad, displayed.get(0));
        assertEquals(2, resumed.size());

        // The activity is finished before the stop and destroy calls, and the test expects one
        // close across both of them.
        ad.finish();
        tracker.onActivityStopped(ad);
        tracker.onActivityDestroyed(ad);
        assertEquals(1, closed.size());
    }

    @Test
    public void anAdActivityThatFinishesBeforeItShowsClosesNoAd() throws Exception {
        registry.addActivityHandler(watching(AdActivity.class.getName()), listener, lifecycle);
        LifecycleListener tracker = tracker();
        Activity shown = Robolectric.buildActivity(AdActivity.class).create().get();
        tracker.onActivityCreated(shown, null);
        tracker.onActivityResumed(shown);

        // This second instance is created and finished without a resume, so it never showed an ad
        // and its stop must not report a close.
        Activity neverShown = Robolectric.buildActivity(AdActivity.class).create().get();
        tracker.onActivityCreated(neverShown, null);
        neverShown.finish();
        tracker.onActivityStopped(neverShown);

        assertTrue(closed.isEmpty());
    }

    @Test
    public void aRecreatedActivityKeepsItsShownAd() throws Exception {
        registry.addActivityHandler(watching(AdActivity.class.getName()), listener, lifecycle);
        LifecycleListener tracker = tracker();
        Activity ad = Robolectric.buildActivity(AdActivity.class).create().get();
        tracker.onActivityCreated(ad, null);
        tracker.onActivityResumed(ad);

        // Saving state and creating a new instance from that bundle mimics a recreation. The new
        // instance's resume must not show the ad again, and the old instance is not closed.
        Bundle state = new Bundle();
        tracker.onActivitySaveInstanceState(ad, state);
        Activity recreated = Robolectric.buildActivity(AdActivity.class).create(state).get();
        tracker.onActivityCreated(recreated, state);
        tracker.onActivityResumed(recreated);

        assertEquals(1, displayed.size());
        assertTrue(closed.isEmpty());
    }

    @Test
    public void aViewHandlerWatchesTheActivitiesHoldingAViewOfItsClasses() throws Exception {
        // A view handler takes only an ad listener. It watches for a view of the given class
        // inside an activity, not for the activity's own class.
        registry.addViewHandler(watching(ProgressBar.class.getName()), new ViewAdListener() {
            @Override
            public void onAdDisplayed(JSONObject json, Object ad, Object context) {
                displayed.add(context);
            }
        });
        LifecycleListener tracker = tracker();
        Activity withView = Robolectric.buildActivity(Activity.class).create().get();
        LinearLayout layout = new LinearLayout(withView);
        layout.addView(new ProgressBar(withView));
        withView.setContentView(layout);
        Activity without = Robolectric.buildActivity(Activity.class).create().get();

        // The activity without a ProgressBar is resumed first and must show nothing. Only the
        // activity holding one is reported.
        tracker.onActivityResumed(without);
        tracker.onActivityResumed(withView);

        assertEquals(1, displayed.size());
        assertSame(withView, displayed.get(0));
    }
}
