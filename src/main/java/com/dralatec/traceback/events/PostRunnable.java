package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs on the main thread a runnable of {@link TouchTracker} that could not run where it was made.
 */
final class PostRunnable extends SafeRunnable {
    private Runnable runnable;

    PostRunnable(TouchTracker monitor, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void safeRun() {
        runnable.run();
    }
}
