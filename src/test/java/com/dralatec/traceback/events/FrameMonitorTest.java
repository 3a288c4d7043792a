/*
 * Counts FrameMonitor's onFrame calls while Robolectric's paused Choreographer draws one frame per
 * 16 ms of looper clock. It also checks that the count stops growing once the listener is removed.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralatec.traceback.FrameListener;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FrameMonitorTest {

    private int frames;

    private final FrameListener listener = new FrameListener() {
        @Override
        public void onFrame(long frameTimeNanos) {
            frames++;
        }
    };

    // Robolectric draws a frame each time its clock passes a frame delay, like a device
    @Before
    public void drawFramesOnTheClock() {
        // Pausing the Choreographer ties frames to the clock, so each 16 ms idle yields exactly
        // one frame and three idles give three calls.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private void drawFrames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void tellsAListenerOfEachFrameUntilItIsRemoved() {
        FrameMonitor.getInstance().addListener(listener);
        drawFrames(3);
        assertEquals(3, frames);

        FrameMonitor.getInstance().removeListener(listener);
        // After removal, three more frames leave the count at three.
        drawFrames(3);
        assertEquals(3, frames);
    }
}
