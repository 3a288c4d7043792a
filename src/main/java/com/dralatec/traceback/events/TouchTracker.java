/*
 * A process-wide singleton that places a TouchOverlay into each window's view tree and keeps the
 * most recent touch. register installs a ViewTreeListener with WindowWatcher. On each tree change
 * it picks a target group, and attachOverlay adds an overlay unless the group already holds one or
 * contains only text views. Overlays report back through setLastTouch and notifyTouch, and
 * LayoutListener retries attachment on later layout changes. The overlays map is weak-keyed, and
 * it and lastTouch are accessed under the instance lock.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class TouchTracker {

    /**
     * A fixed id lets findViewById detect an overlay already present anywhere in a group, which
     * prevents stacking duplicates.
     */
    private static final int OVERLAY_ID = 160766228;

    private static TouchTracker instance;

    private static int cipherOffset = 0;

    private static long cipherSalt = 0L;

    private static char cipherMask = '\ub78b';

    private Set<AsyncKeyValueStore.DoneCallback> listeners = new HashSet<AsyncKeyValueStore.DoneCallback>();

    Map<RelativeLayout, Object> overlays = new WeakHashMap<RelativeLayout, Object>();

    private ViewTreeListener viewTreeListener;

    /**
     * The -1 values act as a sentinel until the first touch is captured.
     */
    private KeyParams lastTouch = new KeyParams(-1, -1, -1, -1);

    private boolean loggingEnabled;


    private TouchTracker() {
    }

    public static synchronized TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }

        return instance;
    }

    /**
     * Registers the listeners to monitor touches.
     */
    public synchronized void register() {

        // Only the first call creates and adds the listener, so later calls do nothing.
        if (this.viewTreeListener == null) {
            final TouchTracker monitor = this;
            this.viewTreeListener = new ViewTreeListener() {
                @Override
                public void onTreeChanged(View view) {
                    if (view instanceof ViewGroup) {
                        ViewGroup root = (ViewGroup) view;

                        // For activity windows the target becomes a group chosen by findRootChild,
                        // walking up from the android.R.id.content view toward the root. If
                        // content is null, the root itself is kept.
                        if (root.getContext() instanceof Activity) {
                            Activity activity = (Activity) root.getContext();
                            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

                            root = findRootChild(root, content);
                        }

                        View.OnLayoutChangeListener layoutListener = newLayoutListener(monitor, root);

                        attachOverlay(monitor, root, layoutListener);
                    }
                }

                @Override
                public void onTreeRemoved(View view) {
                }
            };

            WindowWatcher.getInstance().addListener(this.viewTreeListener);
        }
    }


    /**
     * Gets the last touch that was captured.
     *
     * @return the last touch.
     */
    public synchronized KeyParams getLastTouch() {
        return this.lastTouch;
    }

    synchronized void setLastTouch(KeyParams touch) {
        this.lastTouch = touch;
    }
    
    public void setLogging(boolean enabled) {
        this.loggingEnabled = enabled;
    }

    /*package*/ synchronized void notifyTouch(KeyParams touch) {
        if (loggingEnabled) {
            LogUtils.LogDebug(decode("", "\0\0\0\0", '\0', -300998018, "").intern(),
                    decode("", "\0\0\0\0", '\ucfbd', -1463101957, "").intern() + touch.getMajor()
                            + decode("", "\0\0\0\0", '\ud8ef', 0, "").intern() + touch.getMinor()
                            + decode("", "\0\0\0\0", '\u782a', 1471995331, "").intern());
        }

        Iterator<AsyncKeyValueStore.DoneCallback> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
    }

    /**
     * Checks whether the container has at least one child and all of its
     * children are {@link TextView}s.
     *
     * @param container the container being inspected.
     * @return {@code true} if the container only holds text views.
     */
    private static boolean isTextOnly(ViewGroup container) {
        try {
            int count = container.getChildCount();

            // an empty container is not considered text only
            if (count == 0) {
                return false;
            }

            for (int i = 0, len = container.getChildCount(); i < len; i++) {
                View child = container.getChildAt(i);

                if (!(child instanceof TextView)) {
                    return false;
                }
            }
          
            return true;
        } catch (Throwable t) {
            // A failure is logged and falls through to false, so attachOverlay treats the group as
            // not text-only.
            LogUtils.LogError(decode("", "\0\0\0\0", '\0', -300998018, "").intern(),
                    decode("", "\0\0\0\0", '\0', 2101573741, "").intern());
        }

        return false;
    }

    /**
     * Walks up from {@code start} and returns the view group whose parent is
     * {@code root}, or the topmost view group reached if {@code root} is never met.
     */
    static ViewGroup findRootChild(ViewGroup root, ViewGroup start) {
        // Worked example with root R over A over B over C, where C is start: the loop moves
        // deepest to B and parent to A. A's parent is R, so B is returned. If start's own parent
        // is root, deepest equals parent and start itself is returned. A parent that is null or
        // not a ViewGroup ends the walk and returns the topmost group reached. A null start
        // returns root.
        if (start != null) {
            ViewGroup deepest = start;
            ViewGroup parent = start;

            while (parent != null) {
                ViewParent grandParent = parent.getParent();

                if (grandParent == root) {
                    if (deepest != parent) {
                        return deepest;
                    }

                    return parent;
                } else if (grandParent instanceof ViewGroup) {
                    deepest = parent;
                    parent = (ViewGroup) grandParent;
                } else {
                    break;
                }
            }

            return parent;
        }

        return root;
    }

    static View.OnLayoutChangeListener newLayoutListener(TouchTracker monitor, ViewGroup group) {
        return new LayoutListener(monitor, group);
    }

    static void attachOverlay(TouchTracker monitor, ViewGroup group, View.OnLayoutChangeListener layoutListener) {
        // The overlay is added only when all three hold: the group is non-null, its subtree has no
        // view with OVERLAY_ID, and it is not made up solely of text views.
        if ((group != null) && group.findViewById(OVERLAY_ID) == null && !isTextOnly(group)) {
            TouchOverlay overlay = new TouchOverlay(monitor, group.getContext());

            // The overlay is registered under the same lock the synchronized methods use, because
            // WeakHashMap is not synchronized on its own.
            synchronized (monitor) {
                monitor.overlays.put(overlay, new Object());    
            }

            overlay.setId(OVERLAY_ID);

            Runnable runnable = new OverlayRunnable(monitor, group, overlay, layoutListener);

            // try on the current thread first, fall back to posting on the main thread
            try {
                runnable.run();
            } catch (Exception e) {
                // Only an Exception from run leads to posting on the main looper; an Error
                // propagates to the caller.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new PostRunnable(monitor, runnable));
            }
        }
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String key, String seed, char keyMask, int seedOffset, String data) {
        // Copies of the key and seed are adjusted, with key char 0 xored by keyMask and seed char
        // 2 shifted by seedOffset. Then, for each data char, KeyStream.advance updates both
        // states, and the output char is the data char xored with keyState[(i + 3) % 4] and the
        // three static cipher fields. The output has exactly the length of data.
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] keyState = (char[]) keyChars.clone();
        char[] seedState = (char[]) seedChars.clone();
        keyState[0] ^= keyMask;
        seedState[2] += (char) seedOffset;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            KeyStream.advance(keyState, seedState, i);
            result[i] = (char) (int) (dataChars[i] ^ keyState[(i + 3) % 4] ^ cipherSalt ^ cipherOffset ^ cipherMask);
        }
        return new String(result);
    }
}
