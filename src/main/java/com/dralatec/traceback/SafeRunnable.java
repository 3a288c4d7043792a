package com.dralatec.traceback;

/**
 * A Runnable whose work, {@link #safeRun()}, may throw: whatever it throws is handed to
 * {@link #onThrowableCaught(Throwable)} instead of reaching the thread.
 */
public abstract class SafeRunnable implements Runnable {

    private static final String TAG = "DRALATEC SafeRunnable";

    @Override
    public void run() {
        try {
            safeRun();
        } catch (Throwable throwable) {
            onThrowableCaught(throwable);
        }
    }

    public abstract void safeRun() throws Exception;

    /** Called with whatever safeRun threw; logs it by default */
    public void onThrowableCaught(Throwable throwable) {
        LogUtils.LogError(TAG, getClass().getName(), throwable);
    }
}
