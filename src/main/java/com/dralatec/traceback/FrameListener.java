package com.dralatec.traceback;

/**
 * A listener for frames, registered through the agent: called once for each frame the app draws.
 */
public interface FrameListener {

    void onFrame(long frameTimeNanos);
}
