package com.dralatec.traceback.events;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

/**
 * Static thread utilities for posting work to the main or background threads.
 *
 * <p>Provides two handler accessors:
 *   - {@link #getMainHandler()} — posts Runnables to the Android main thread (UI thread)
 *   - {@link #getWorkerHandler()} — a dedicated {@link HandlerThread} for
 *     off-main-thread work
 *
 * <p>Also provides {@link #runOnMainThread(Runnable)}, which runs immediately
 * when already on the main thread.
 */
public final class ThreadHelper {

    /** Persistent worker thread handler, lazily initialized. */
    private static Handler workerHandler;

    // ── Public API ────────────────────────────────────────────────────────────

    /** @return the main-thread Handler */
    public static Handler getMainHandler() { return mainHandler; }

    /**
     * Runs the Runnable on the main thread. If already on the main thread,
     * runs immediately; otherwise posts to the main Handler.
     *
     * @param r the Runnable to execute
     */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Posts a Runnable to the main-thread Handler.
     *
     * @param r the Runnable to post
     */
    public static void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Posts a Runnable to the main-thread Handler with a delay.
     *
     * @param r           the SafeRunnable to post
     * @param delayMillis the delay in milliseconds before execution
     */
    public static void postDelayedToMain(SafeRunnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * Posts a Runnable to the worker-thread Handler.
     *
     * @param r the Runnable to post
     */
    public static void postToWorker(Runnable r) {
        getWorkerHandler().post(r);
    }

    /**
     * Posts a Runnable to the worker-thread Handler with a delay.
     *
     * @param r           the Runnable to post
     * @param delayMillis the delay in milliseconds before execution
     */
    public static void postDelayedToWorker(Runnable r, long delayMillis) {
        getWorkerHandler().postDelayed(r, delayMillis);
    }

    /**
     * Lazily creates the shared background HandlerThread + Handler.
     */
    private static synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread(decodeString("").intern());
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    // ── Private state ─────────────────────────────────────────────────────────

    static {
        initScrambleKey();
    }
    static void initScrambleKey() {
        scrambleKey = -1827639391397129271L;
    }

    /** The Android main-thread Handler, backed by the main Looper. */
    private static Handler mainHandler;

    static {
        // initialize main-thread handler on the main Looper
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // The first four decoded chars seed the rest and are dropped from the result.
    private static String decodeString(String s) {
        char[] data = CharCipher.decode(scrambleKey, s != null ? s.toCharArray() : null);
        for (int i = 4; i < data.length; i++) {
            data[i] = (char) (data[i] ^ data[i % 4] ^ (i - 4) * scrambleKey);
        }
        return new String(data, 4, data.length - 4);
    }

    private static long scrambleKey;

    }
