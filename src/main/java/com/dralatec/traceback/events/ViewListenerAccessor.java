/*
 * Reads, through reflection, framework and widget state that the public Android API does not
 * expose: the root views held by an object returned from a static method on a class loaded by
 * name, a View's click and touch listeners, an AbsListView field, the MediaPlayer inside a
 * VideoView and a WebView's provider object. It also wraps MediaPlayer's info, completion and
 * prepared listeners in chained listeners, so an extra listener runs beside the one already
 * installed. Every class, method and field name is built at run time by decode, several resolved
 * Field objects are cached in static fields, and failures are caught and turned into null, an
 * empty list or a silent return.
 */
package com.dralatec.traceback.events;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ViewListenerAccessor {

    /**
     * Filled lazily by getWindowViews and reused on later calls; both are null-checked, so a
     * failed or partial first lookup is simply retried next time.
     */
    private static Object activityThread;
    private static Class activityThreadClass;
    /**
     * These four caches are assigned under a lock on TracebackUtils.class so concurrent first
     * calls do not race; a null from findField is stored as null and looked up again on the next
     * call.
     */
    private static Field listenerInfoField;
    private static Field clickListenerField;
    private static Field touchListenerField;
    private static Field absListViewField;
    /**
     * Cached by readViewList without that lock and bound to whichever class first reached it.
     */
    private static Field viewsField;
    private static int stepCounter = 0;
    private static int stepState = 1;
    private static char[] stringData = {};
    private static long stringKey = 8155849567543435404L;

    /**
     * Returns a new empty list below API 14; otherwise obtains the class and instance once, then
     * delegates to readViewList. Any Throwable, such as a missing class or method, is logged with
     * its localized message and yields a new empty list.
     */
    public static List<View> getWindowViews() {
        List<View> views;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return new ArrayList<View>();
            }
            stepState = (stepCounter + 57) % 128;
            // API 17 and later use one set of decode ranges for the class and accessor names; API
            // 14 to 16 use the set below, so the cached pair depends on the API level at the first
            // successful call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activityThreadClass == null || activityThread == null) {
                    activityThreadClass = Class.forName(decode((char) 0, 40, 32).intern());
                    activityThread = activityThreadClass.getMethod(decode((char) 0, 72, 11).intern()).invoke(null);
                    stepState = (stepCounter + 77) % 128;
                }
                return readViewList(activityThreadClass, activityThread);
            }
            int next = stepState + 117;
            stepCounter = next % 128;
            if (next % 2 != 0) {
                // always throws, handled below
                int trap = 40 / 0;
            }
            if (activityThreadClass == null || activityThread == null) {
                activityThreadClass = Class.forName(decode((char) 0, 0, 30).intern());
                activityThread = activityThreadClass.getMethod(decode('\uf4d4', 30, 10).intern()).invoke(null);
            }
            views = readViewList(activityThreadClass, activityThread);
        } catch (Throwable logEx) {
            LogUtils.LogDebug(decode('\u9b99', 83, 19).intern(), decode('\u4542', 102, 35).intern() + logEx.getLocalizedMessage());
            return new ArrayList<View>();
        }

        int next = stepState + 75;
        stepCounter = next % 128;
        if (next % 2 != 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
        return views;
    }

    /**
     * Above API 14 the listener is read from a holder object taken from the view, so the field is
     * looked up on the holder's runtime class; on API 14 itself it is read straight from the view
     * using View.class. Returns null when the holder is null, the field is missing, or the read or
     * cast fails.
     */
    public static View.OnClickListener getClickListener(View view) {
        Object listenerInfo = view;
        Class clazz = View.class;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listenerInfo = getListenerInfo(view);
            if (listenerInfo == null) {
                return null;
            }
            clazz = listenerInfo.getClass();
        }

        View.OnClickListener result = null;
        try {
            // The field is resolved from the class seen on the first call and reused for every
            // later view, so all holders must share that class.
            synchronized (TracebackUtils.class) {
                if (clickListenerField == null) {
                    clickListenerField = findField(clazz, decode((char) 9, 137, 16).intern());
                }
            }
            result = (View.OnClickListener) clickListenerField.get(listenerInfo);
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Same path as getClickListener, with its own cached field for the touch listener.
     */
    public static View.OnTouchListener getTouchListener(View view) {
        Object listenerInfo = view;
        Class clazz = View.class;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listenerInfo = getListenerInfo(view);
            if (listenerInfo == null) {
                return null;
            }
            clazz = listenerInfo.getClass();
        }

        View.OnTouchListener result = null;
        try {
            synchronized (TracebackUtils.class) {
                if (touchListenerField == null) {
                    touchListenerField = findField(clazz, decode((char) 0, 153, 16).intern());
                }
            }
            result = (View.OnTouchListener) touchListenerField.get(listenerInfo);
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Returns the Field itself, not a value, so callers read it from their own AbsListView; null
     * when the lookup failed.
     */
    public static Field getAbsListViewField() {
        Field result = null;
        try {
            synchronized (TracebackUtils.class) {
                if (absListViewField == null) {
                    absListViewField = findField(AbsListView.class, decode((char) 0, 169, 17).intern());
                }
            }
            result = absListViewField;
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * The field is looked up on every call rather than cached. findField returns null instead of
     * throwing when the name is absent, which the null check below handles; the catch covers
     * exceptions raised while building the name.
     */
    public static MediaPlayer getVideoViewPlayer(VideoView videoView) {
        Field playerField;
        try {
            playerField = findField(VideoView.class, decode((char) 0, 186, 12).intern());
        } catch (Exception ex) {
            ErrorReporter.logError(decode('\u9b99', 83, 19).intern(), decode('\u9b94', 198, 23).intern(), ex, false);
            return null;
        }

        if (playerField == null) {
            stepCounter = (stepState + 51) % 128;
            return null;
        }

        stepState = (stepCounter + 19) % 128;
        try {
            return (MediaPlayer) playerField.get(videoView);
        } catch (Exception ex) {
            ErrorReporter.logError(decode('\u9b99', 83, 19).intern(), decode('\u9b94', 198, 23).intern(), ex, false);
            return null;
        }
    }

    /**
     * Wraps the player's current info listener and the new one in a ChainedInfoListener and writes
     * it back. Once a chain is installed the instanceof check makes later calls do nothing, so a
     * second listener is never added. The current listener may be null and is passed on as is; a
     * missing field makes get throw a NullPointerException, which is logged here.
     */
    public static void setInfoListener(MediaPlayer player, MediaPlayer.OnInfoListener listener) {
        stepState = (stepCounter + 5) % 128;
        try {
            Field infoListenerField = findField(MediaPlayer.class, decode('\u280f', 221, 15).intern());
            MediaPlayer.OnInfoListener originalListener = (MediaPlayer.OnInfoListener) infoListenerField.get(player);
            if (!(originalListener instanceof ChainedInfoListener)) {
                infoListenerField.set(player, new ChainedInfoListener(originalListener, listener));
            }
        } catch (Exception exception) {
            ErrorReporter.logError(decode('\u9b99', 83, 19).intern(), decode('\ub701', 236, 35).intern(), exception, false);
            return;
        }
        stepState = (stepCounter + 107) % 128;
    }

    /**
     * Installs a ChainedCompletionListener in the same way as setInfoListener, including the skip
     * when a chain is already present.
     */
    public static void setCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        int next = stepCounter + 51;
        stepState = next % 128;
        try {
            Field completionListenerField;
            if (next % 2 == 0) {
                completionListenerField = findField(MediaPlayer.class, decode('\u6575', 26658, 80).intern());
            } else {
                completionListenerField = findField(MediaPlayer.class, decode('\u6575', 271, 21).intern());
            }
            MediaPlayer.OnCompletionListener originalListener = (MediaPlayer.OnCompletionListener) completionListenerField.get(player);
            if (!(originalListener instanceof ChainedCompletionListener)) {
                completionListenerField.set(player, new ChainedCompletionListener(originalListener, listener));
            }
        } catch (Exception exception) {
            ErrorReporter.logError(decode('\u9b99', 83, 19).intern(), decode('\u25f6', 292, 41).intern(), exception, false);
            return;
        }

        next = stepCounter + 91;
        stepState = next % 128;
        if (next % 2 == 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }

    /**
     * Installs a ChainedPreparedListener in the same way as setInfoListener.
     */
    public static void setPreparedListener(MediaPlayer player, MediaPlayer.OnPreparedListener listener) {
        int next = stepState + 111;
        stepCounter = next % 128;
        try {
            Field preparedListenerField;
            if (next % 2 != 0) {
                preparedListenerField = findField(MediaPlayer.class, decode('\u21d0', 4220, 93).intern());
            } else {
                preparedListenerField = findField(MediaPlayer.class, decode('\u21d0', 333, 19).intern());
            }
            MediaPlayer.OnPreparedListener originalListener = (MediaPlayer.OnPreparedListener) preparedListenerField.get(player);
            if (!(originalListener instanceof ChainedPreparedListener)) {
                preparedListenerField.set(player, new ChainedPreparedListener(originalListener, listener));
            }
        } catch (Exception exception) {
            ErrorReporter.logError(decode('\u9b99', 83, 19).intern(), decode('\uf3f9', 352, 39).intern(), exception, false);
            return;
        }
        stepCounter = (stepState + 121) % 128;
    }

    /**
     * Reads the provider field straight from the view on each call; any lookup or read failure is
     * logged and gives null.
     */
    public static Object getWebViewProvider(WebView view) {
        Object webViewProvider = null;
        stepCounter = (stepState + 91) % 128;
        try {
            if (stepCounter % 2 != 0) {
                webViewProvider = findField(WebView.class, decode((char) 60909, 1052, 108).intern()).get(view);
            } else {
                webViewProvider = findField(WebView.class, decode((char) 60909, 391, 9).intern()).get(view);
            }
        } catch (Exception exception) {
            ErrorReporter.logError(decode('\u9b99', 83, 19).intern(), decode((char) 1034, 400, 27).intern(), exception, false);
            webViewProvider = null;
        }
        return webViewProvider;
    }

    /**
     * Exceptions propagate to getWindowViews, which catches them. The field may hold a List or a
     * View array; a List is returned by reference, not copied, and any other value gives a new
     * empty list.
     */
    private static List<View> readViewList(Class clazz, Object instance) throws Exception {
        List<View> list;
        int next = stepState + 95;
        stepCounter = next % 128;
        if (next % 2 != 0) {
            // always throws to the caller
            int trap = 77 / 0;
        }
        if (viewsField == null) {
            viewsField = clazz.getDeclaredField(decode((char) 20017, 427, 6).intern());
            viewsField.setAccessible(true);
        }
        Object viewObject = viewsField.get(instance);
        if (viewObject instanceof List) {
            List<View> views;
            next = stepState + 71;
            stepCounter = next % 128;
            if (next % 2 != 0) {
                views = (List<View>) viewsField.get(instance);
                Object[] objArr = null;
                int length = objArr.length;
            } else {
                views = (List<View>) viewsField.get(instance);
            }
            list = views;
        } else if (viewObject instanceof View[]) {
            // Arrays.asList wraps the array at a fixed size, so add or remove on the result throws
            // UnsupportedOperationException.
            list = Arrays.asList((View[]) viewsField.get(instance));
        } else {
            list = new ArrayList<View>();
        }

        return list;
    }

    /**
     * Returns null if the field cannot be resolved or read; both listener getters treat null as no
     * listener.
     */
    private static Object getListenerInfo(View view) {
        Object listenerInfo = null;

        try {
            synchronized (TracebackUtils.class) {
                if (listenerInfoField == null) {
                    listenerInfoField = findField(View.class, decode((char) 2736, 433, 13).intern());
                }
            }
            listenerInfo = listenerInfoField.get(view);
        } catch (Exception ignored) {
        }
        return listenerInfo;
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses, so the name must be
     * declared on exactly that class; setAccessible allows private fields to be read and written.
     * On failure it logs and returns null rather than throwing.
     */
    private static Field findField(Class clazz, String name) {
        stepState = (stepCounter + 23) % 128;
        Field result;
        try {
            result = clazz.getDeclaredField(name);
            result.setAccessible(true);
        } catch (Exception exception) {
            ErrorReporter.logError(decode('\u9b99', 83, 19).intern(), decode((char) 5321, 446, 25).intern(), exception, false);
            return null;
        }
        stepState = (stepCounter + 43) % 128;
        return result;
    }

    /**
     * Builds a string of length chars from stringData starting at offset, so offset plus length
     * must stay within the array or an ArrayIndexOutOfBoundsException is thrown. Callers intern
     * the result, so equal names share one String instance.
     */
    private static String decode(char key, int offset, int length) {
        stepState = (stepCounter + 7) % 128;
        char[] tmpCharArray = new char[length];
        int index = 0;
        while (index < length) {
            stepState = (stepCounter + 43) % 128;
            // Multiplication binds tighter than XOR, so index times stringKey is computed as a
            // long, XORed with the data char and key, then cast back to its low 16 bits. At index
            // 0 the product is zero, so the first char is just stringData[offset] XOR key.
            tmpCharArray[index] = (char) (stringData[offset + index] ^ index * stringKey ^ key);
            index++;
        }
        String result = new String(tmpCharArray);
        int next = stepCounter + 99;
        stepState = next % 128;
        if (next % 2 == 0) {
            Object[] objArr = null;
            objArr.hashCode();
        }
        return result;
    }
}
