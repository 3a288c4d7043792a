/*
 * Attaches to WebViews that show HTML ads, keeping one holder and one JsEventListener per view,
 * and injects a script into each active holder on attach and on every layout change while tracking
 * is enabled. initialize has to run before attach because pushLayout uses the ScriptInjector and
 * flags it sets. Page events travel from the holder to the JsEventListener, back into
 * putWindowState or the click methods here, and on to AdListenerBase. Subclasses supply the
 * context object T through createWrapper, and release undoes every attach.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class for trackers of HTML ads served in a WebView.
 */
public abstract class WebViewAdTracker<T> extends AdListenerBase implements View.OnLayoutChangeListener {

    // Branch counters: flipCounter stays even and flipIndexA odd, so the throwing branches are never taken.
    static int flipCounter = 0;
    static int flipIndexA = 1;
    private static byte[] byteKeys = {};
    private static int charOffset = -320604572;
    private static int keyShift = 82;
    private static int indexOffset = -814950325;
    private static short[] shortKeys;

    /**
     * Weak keys let a WebView be collected without release, and its entry then disappears.
     */
    private Map<WebView, WebViewHolder> holders = new WeakHashMap<WebView, WebViewHolder>();
    /**
     * Holds one listener per attach call; release tries every listener on every holder.
     */
    private List<WebViewListener> listeners = new ArrayList<WebViewListener>();
    /**
     * Passed to WebViewHolder.create for each new holder.
     */
    private boolean firstLoad;
    /**
     * When false, pushLayout never injects.
     */
    private boolean enabled;
    private String sourceUrl;

    /**
     * Created in initialize from the request and base URL; it stays null until then.
     */
    private ScriptInjector adRequest;

    /**
     * Read by JsEventListener to filter navigation URLs, where null or empty admits every URL.
     */
    List<String> allowedPrefixes;
    /**
     * First holder attached since construction or the last release; it backs getWebView and the
     * primary wrapper in click reports.
     */
    WebViewHolder wrapper;
    boolean allowJs;

    @Override
    public void onAdDisplayed(JSONObject data, Object ad, Object context) {
        flipIndexA = (flipCounter + 121) % 128;
        if ((flipIndexA % 2 == 0)) {
            putWindowState(data, (WebView) ad, (T) context);
            ((WebViewAdTracker) null).superHashCode();
        } else {
            putWindowState(data, (WebView) ad, (T) context);
        }
        flipIndexA = (flipCounter + 59) % 128;
        if ((flipIndexA % 2 == 0)) {
            ((WebViewAdTracker) null).superHashCode();
        }
    }

    @Override
    public void onAdDisplayedExtra(JSONObject data, Object ad, Object context) {
        flipCounter = (flipIndexA + 1) % 128;
        if ((flipCounter % 2 != 0)) {
            WebView webView = (WebView) ad;
            data.remove(JsonKeys.INTERNAL_FIELD);
            super.onAdDisplayedExtra(data, webView, context);
            ((WebViewAdTracker) null).superHashCode();
        } else {
            WebView webView = (WebView) ad;
            data.remove(JsonKeys.INTERNAL_FIELD);
            super.onAdDisplayedExtra(data, webView, context);
        }
    }

    /**
     * Stores configuration without touching views already attached; it only affects later
     * injections and events.
     */
    final void initialize(String baseUrl, String request, List<String> allowed, boolean enabled, boolean firstLoad,
                          boolean allowJs) {
        this.enabled = enabled;
        this.firstLoad = firstLoad;
        adRequest = new ScriptInjector(request, baseUrl);
        this.allowJs = allowJs;
        this.allowedPrefixes = allowed;
        flipCounter = (flipIndexA + 3) % 128;
        if ((flipCounter % 2 != 0)) ;
    }

    /**
     * Removes this layout listener from each view and detaches every listener from each holder,
     * then clears the state, so getWebView returns null until the next attach.
     */
    public final void release() {
        flipCounter = (flipIndexA + 45) % 128;
        if ((flipCounter % 2 != 0)) ;
        for (WebView webView : holders.keySet()) {
            flipIndexA = (flipCounter + 83) % 128;
            if ((flipIndexA % 2 == 0)) ;
            webView.removeOnLayoutChangeListener(this);
            WebViewHolder holder = holders.get(webView);
            for (WebViewListener listener : listeners) {
                holder.removeListener(listener);
            }
        }
        listeners.clear();
        holders.clear();
        wrapper = null;
    }

    /**
     * Returns null before any attach or after release.
     */
    public final WebView getWebView() {
        flipCounter = (flipIndexA + 85) % 128;
        if ((flipCounter % 2 != 0)) ;
        if (wrapper == null) {
            flipCounter = (flipIndexA + 17) % 128;
            if ((flipCounter % 2 != 0)) {
                int length = ((Object[]) null).length;
            }
        }
        return wrapper != null ? wrapper.getWebView() : null;
    }

    /**
     * Null views and views already attached are ignored, so repeated calls do not stack listeners.
     */
    public final void attach(WebView webView) {
        flipCounter = (flipIndexA + 109) % 128;
        if ((flipCounter % 2 != 0)) {
            int length = ((Object[]) null).length;
            if (webView == null) {
                return;
            }
        } else {
            if (webView == null)
                return;
        }
        if (holders.containsKey(webView))
            return;
        WebViewHolder holder = WebViewHolder.create(webView, decodeText((byte)-45, -83, 814950325, 320604669, (short)-56).intern(), firstLoad);
        if (wrapper == null) {
            flipIndexA = (flipCounter + 125) % 128;
            if ((flipIndexA % 2 == 0)) {
                wrapper = holder;
                int length = ((Object[]) null).length;
            } else {
                wrapper = holder;
            }
        }
        // The holder must be stored before pushLayout, which looks it up and would dereference
        // null otherwise.
        holders.put(webView, holder);

        WebViewListener listener = new JsEventListener(this);
        listeners.add(listener);
        holder.addListener(listener);

        // Injects immediately rather than waiting for the first layout callback.
        pushLayout(webView);
        webView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        try {
            if((view instanceof WebView) == true) {
                WebView webView = (WebView) view;
                if (holders.containsKey(webView)) {
                    flipIndexA = (flipCounter + 15) % 128;
                    if ((flipIndexA % 2 == 0)) ;
                    pushLayout(webView);
                }
            }
        } catch (Throwable e) {
            String str = decodeText((byte)-20, -83, 814950334, 320604655, (short)-91);
            String str2 = decodeText((byte)-28, -83, 814950357, 320604641, (short)-64);
            ErrorReporter.logError(str.intern(), str2.intern(), e, false);
            return;
        }
        flipIndexA = (flipCounter + 75) % 128;
        if ((flipIndexA % 2 == 0)) ;
    }

    /**
     * A null list is ignored; each element goes through attach, which skips nulls and duplicates.
     */
    public final void attachAll(List<WebView> webViews) {
        flipCounter = (flipIndexA + 81) % 128;
        if ((flipCounter % 2 != 0)) ;
        if(webViews != null == false) {
        } else for (WebView w : webViews) {
            attach(w);
        }
        flipIndexA = (flipCounter + 63) % 128;
        if ((flipIndexA % 2 == 0)) {
            int quotient = 85 / 0;
        }
    }

    /**
     * Assumes the view is attached whenever enabled is true, since holder is used without a null
     * check. Injection happens only if the holder reports itself active.
     */
    void pushLayout(WebView webView) {
        WebViewHolder holder = holders.get(webView);
        if (enabled) {
            flipIndexA = (flipCounter + 99) % 128;
            if ((flipIndexA % 2 == 0)) ;
            if (holder.isActive()) {
                flipIndexA = (flipCounter + 29) % 128;
                if ((flipIndexA % 2 == 0)) {
                    adRequest.inject(webView);
                    int quotient = 61 / 0;
                } else {
                    adRequest.inject(webView);
                }
            }
        }
        flipCounter = (flipIndexA + 99) % 128;
        if ((flipCounter % 2 != 0)) ;
    }

    /**
     * Never returns null: a failed prefix check, an empty decoded string or any exception, which
     * is logged, yields an empty object.
     */
    static JSONObject parseMessage(String url) {
        flipCounter = (flipIndexA + 49) % 128;
        try {
            if ((flipCounter % 2 == 0)) {
                if ((url.startsWith(decodeText((byte)109, -83, 814950380, 320604610, (short)63)
                        .intern())) == false) return new JSONObject();
            } else {
                if ((url.startsWith(decodeText((byte)97, 11, 814950380, 320604610, (short)103)
                        .intern())) == false) return new JSONObject();
            }
            flipIndexA = (flipCounter + 71) % 128;
            // Drops exactly one leading character and URL-decodes the rest, so a remainder of
            // "%7B%22a%22%3A1%7D" becomes {"a":1}.
            String jsonString = URLDecoder.decode(url.substring(1), decodeText((byte)33, -83, 814950381, 320604657, (short)93).intern());
            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (Exception e) {
            String str = decodeText((byte)-20, -83, 814950334, 320604655, (short)-91);
            String str2 = decodeText((byte)31, -83, 814950386, 320604641, (short)-72);
            LogUtils.LogError(str.intern(), str2.intern(), e);
        }
        return new JSONObject();
    }

    /**
     * Stored as given; getSourceUrl returns it unchanged.
     */
    public final void setSourceUrl(String url) {
        flipIndexA = (flipCounter + 79) % 128;
        if ((flipIndexA % 2 == 0)) {
            sourceUrl = url;
            int quotient = 90 / 0;
        } else {
            sourceUrl = url;
        }
    }

    @Override
    public final String getSourceUrl(Object data) {
        flipIndexA = (flipCounter + 99) % 128;
        String str;
        if ((flipIndexA % 2 == 0)) {
            str = this.sourceUrl;
            int quotient = 8 / 0;
        } else {
            str = this.sourceUrl;
        }
        flipIndexA = (flipCounter + 11) % 128;
        if ((flipIndexA % 2 == 0)) {
            int length = ((Object[]) null).length;
        }
        return str;
    }

    /**
     * Adds an attached flag that is true when the view has a window token. A detached view, whose
     * getWindowToken is null, gives false. A null view gets no flag, and the data is always
     * forwarded to the base class.
     */
    public final void putWindowState(JSONObject data, WebView webview, T wrapper) {
        flipCounter = (flipIndexA + 31) % 128;
        if ((flipCounter % 2 != 0)) ;
        if (webview != null) {
                try {
                    String key = JsonKeys.ATTACHED_TO_WINDOW;
                    boolean attached = true;
                    if (webview.getWindowToken() == null) {
                        flipIndexA = (flipCounter + 41) % 128;
                        attached = false;
                    }
                    data.put(key, attached);
                } catch (JSONException e) {
                }
        }
        super.onAdDisplayed(data, webview, wrapper);
    }

    /**
     * Starts with the character charOffset + startIndex and then adds to it, step by step, a table
     * entry shifted by keyOffset2 and XORed with keyOffset, walking the table backward. The
     * character count is keyIndex + keyShift unless that sum is -1, in which case the count is
     * read from the table. A count of zero or less returns an empty string.
     */
    private static String decodeText(byte keyOffset, int keyIndex, int textLength,
                                     int startIndex, short keyOffset2) {
        StringBuilder output = new StringBuilder();
        int keyValue = keyIndex + keyShift;
        // A sum of -1 means the length is read from the key table.
        boolean lengthFromTable;
        if (keyValue == -1) {
            flipCounter = (flipIndexA + 79) % 128;
            if ((flipCounter % 2 != 0)) ;
            lengthFromTable = true;
        } else {
            lengthFromTable = false;
        }
        if (lengthFromTable) {
            flipIndexA = (flipCounter + 47) % 128;
            if ((flipIndexA % 2 == 0)) {
                int quotient = 14 / 0;
                if (byteKeys != null) {
                    keyValue = (byte) (byteKeys[indexOffset + textLength] + keyShift);
                } else {
                    keyValue = (short) (shortKeys[indexOffset + textLength] + keyShift);
                }
            } else if (byteKeys == null) {
                keyValue = (short) (shortKeys[indexOffset + textLength] + keyShift);
            } else {
                keyValue = (byte) (byteKeys[indexOffset + textLength] + keyShift);
            }
        }
        if (keyValue > 0) {
            flipCounter = (flipIndexA + 57) % 128;
            int keyPosition;
            if ((flipCounter % 2 != 0)) {
                keyPosition = (textLength - keyValue) / 3 << indexOffset;
            } else {
                keyPosition = textLength + keyValue - 2 + indexOffset;
            }
            if (lengthFromTable) keyPosition++;

            char c = (char) (charOffset + startIndex);
            output.append(c);
            for (int i = 1; i < keyValue; i++) {
                if (byteKeys != null) {
                    flipIndexA = (flipCounter + 17) % 128;
                    if ((flipIndexA % 2 == 0)) ;
                    c = (char) (((byte) (byteKeys[keyPosition] + keyOffset2) ^ keyOffset) + c);
                } else {
                    c = (char) (((short) (shortKeys[keyPosition] + keyOffset2) ^ keyOffset) + c);
                }
                keyPosition--;
                output.append(c);
            }
        }
        return output.toString();
    }

    /**
     * Builds the context object passed with each event; JsEventListener calls it once per event.
     */
    abstract T createWrapper(WebView webView);

    /**
     * Returns the hash code as inherited from AdListenerBase, skipping any override in subclasses
     * of this type.
     */
    private int superHashCode() {
        return super.hashCode();
    }

}
