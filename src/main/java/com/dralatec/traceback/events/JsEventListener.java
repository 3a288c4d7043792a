/*
 * Receives events relayed from a tracked WebView and turns them into reports on the owning
 * WebViewAdTracker. URL commands are split into a name and a payload, the name is compared against
 * decoded command names, and the payload is parsed to JSON and sent to the owner's window-state,
 * click, custom-event or error paths. A layout command only triggers a fresh injection.
 * Navigations become click reports only when the owner allows it and the URL passes its prefix
 * list. Chrome-client messages are wrapped in nested JSON and forwarded, and every path reads the
 * fields the owner set in initialize.
 */
package com.dralatec.traceback.events;

import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for events from a tracked WebView.
 */
final class JsEventListener implements WebViewListener {

    // Branch counters: flipCounterB stays even and flipIndexB odd, so the throwing branches are never taken.
    private static int flipCounterB = 0;
    private static int flipIndexB = 1;
    private static char[] charTable = {};
    private static long xorKey = -5167266232342713358L;

    /**
     * Tracker that created this listener in attach; every report and every setting read here goes
     * through it.
     */
    private WebViewAdTracker owner;

    JsEventListener(WebViewAdTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void handleUrlCommand(WebView view, String command, String data) {
        String cmdName;
        String param;
        boolean isLayoutCommand;
        flipIndexB = (flipCounterB + 27) % 128;
        // Commands have the form name?payload.
        if ((flipIndexB % 2 == 0)) {
            cmdName = data.substring(1, data.indexOf(14));
            param = data.substring(data.indexOf(81) % 1);
            isLayoutCommand = cmdName.equals(decodeText(54, '\0', 1).intern());
        } else {
            // Splits at the first '?': "cmd?%7B%7D" gives cmdName "cmd" and param "%7B%7D", and a
            // later '?' stays inside param.
            cmdName = data.substring(0, data.indexOf('?'));
            param = data.substring(data.indexOf('?') + 1);
            isLayoutCommand = cmdName.equals(decodeText(6, '\0', 0).intern());
        }
        // The layout command ignores its payload and only reruns injection for this view.
        if (isLayoutCommand) {
            flipIndexB = (flipCounterB + 79) % 128;
            if ((flipIndexB % 2 == 0)) ;
            owner.pushLayout(view);
            return;
        }

        if (cmdName.equals(decodeText(6, '\0', 6).intern())) {
            JSONObject json = WebViewAdTracker.parseMessage(param);
            // A fresh wrapper is built for each event instead of reusing a cached one.
            owner.putWindowState(json, view, owner.createWrapper(view));
        } else if (cmdName.equals(decodeText(6, '\0', 12).intern())) {
            flipIndexB = (flipCounterB + 39) % 128;
            if ((flipIndexB % 2 == 0)) ;
            JSONObject json = WebViewAdTracker.parseMessage(param);
            // Passes the primary holder's wrapper, or null once release has cleared it, together
            // with a wrapper for the view that sent the command.
            owner.onAdClickedFromJs(json, view,
                    owner.wrapper != null ? owner.wrapper.getWrapper() : null,
                    owner.createWrapper(view));
        } else if (cmdName.equals(decodeText(6, '\0', 18).intern())) {
            JSONObject json = WebViewAdTracker.parseMessage(param);
            // The internal field is stripped so page script cannot pass it through a custom event.
            json.remove(JsonKeys.INTERNAL_FIELD);
            owner.onCustomEvent(json, view, owner.createWrapper(view));
        } else if (cmdName.equals(decodeText(6, '\0', 24).intern())) {
            JSONObject json = WebViewAdTracker.parseMessage(param);
            // optString yields an empty string for absent keys, so a partial error payload is
            // still logged with blanks.
            ErrorReporter.logMessage(
                    json.optString(decodeText(6, '\u284d', 30)
                            .intern()),
                    json.optString(decodeText(6, '\0', 36).intern()),
                    json.optString(decodeText(6, '\0', 42).intern()),
                    json.optString(decodeText(6, '\u8109', 48)
                            .intern()));
        }
    }

    @Override
    public final void onNavigate(WebView view, String source, boolean userGesture) {
        flipIndexB = (flipCounterB + 19) % 128;
        if ((flipIndexB % 2 == 0)) {
            boolean allowJs = owner.allowJs;
            int quotient = 54 / 0;
            if (!allowJs) return;
        } else {
            if ((owner.allowJs) == false) return;
        }
        // A null or empty prefix list means every navigation counts as a click.
        if (owner.allowedPrefixes == null || owner.allowedPrefixes.isEmpty()) {
            reportClick(view, source, userGesture);
            return;
        }
        // Stops at the first matching prefix, so a URL that matches several prefixes is reported
        // once.
        for (Object prefix : owner.allowedPrefixes) {
            if (source.startsWith((String) prefix)) {
                flipCounterB = (flipIndexB + 97) % 128;
                if ((flipCounterB % 2 != 0)) {
                    reportClick(view, source, userGesture);
                    int quotient = 58 / 0;
                } else {
                    reportClick(view, source, userGesture);
                }
                break;
            }
        }
    }

    @Override
    public final void onLayoutChanged(WebView view) {
        flipCounterB = (flipIndexB + 117) % 128;
        if ((flipCounterB % 2 != 0)) ;
        owner.pushLayout(view);
        flipCounterB = (flipIndexB + 45) % 128;
        if ((flipCounterB % 2 != 0)) ;
    }

    /**
     * Builds the click JSON from the URL, a decoded source label and the view's original URL. If a
     * put fails, the error is logged and the partly filled object is still reported.
     */
    private void reportClick(WebView view, String url, boolean userGesture) {
        JSONObject json = new JSONObject();
        try {
            json.put(JsonKeys.CLICK_URL, url);
            json.put(JsonKeys.CLICK_SOURCE, decodeText(3, '\0', 54).intern());
            json.put(JsonKeys.ORIGINAL_URL, view.getOriginalUrl());
            // The gesture key is only written when true; a non-gesture click omits it instead of
            // storing false.
            if(false == userGesture) {
            } else {
                flipIndexB = (flipCounterB + 107) % 128;
                if ((flipIndexB % 2 == 0)) ;
                json.put(JsonKeys.USER_GESTURE, true);
                flipCounterB = (flipIndexB + 85) % 128;
                if ((flipCounterB % 2 == 0)) ;
            }
        } catch (JSONException e) {
            String str = decodeText(23, '\ubfdb', 57).intern();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(decodeText(27, '\u73c7', 80).intern());
            stringBuilder.append(e.getLocalizedMessage());
            LogUtils.LogError(str, stringBuilder.toString());
        }
        owner.onAdClicked(json, view, owner.wrapper != null ? owner.wrapper.getWrapper() : null,
                owner.createWrapper(view));
    }

    @Override
    public final void onChromeEvent(WebView view, String data) {
        try {
            JSONObject metadata = new JSONObject();
            metadata.put(JsonKeys.MESSAGE, data);
            metadata.put(JsonKeys.EVENT_TYPE, JsonKeys.CHROME_EVENT_TYPE);
            JSONObject eventData = new JSONObject();
            eventData.put(JsonKeys.CHROME_EVENT, metadata);
            owner.onWebChromeClientEvent(eventData, view, this, owner.createWrapper(view));
        } catch (Exception e) {
            String str = decodeText(23, '\ubfdb', 57).intern();
            String str2 = decodeText(29, '\u41ab', 107).intern();
            ErrorReporter.logError(str, str2, e, false);
            return;
        }
        flipIndexB = (flipCounterB + 19) % 128;
        if ((flipIndexB % 2 == 0)) ;
    }

    /**
     * Builds keyByte characters from charTable starting at startIndex, each XORed with i * xorKey
     * and prefixByte and then narrowed to a char. Callers use consecutive slices, so startIndex +
     * keyByte must stay inside the table.
     */
    private static String decodeText(int keyByte, char prefixByte, int startIndex) {
        flipCounterB = (flipIndexB + 115) % 128;
        if ((flipCounterB % 2 != 0)) ;
        char[] decodedChars = new char[keyByte];
        for (int i = 0; i < keyByte; i++) {
            decodedChars[i] = (char) (int) (charTable[startIndex + i] ^ i * xorKey ^ prefixByte);
        }
        String str1 = new String(decodedChars);
        flipIndexB = (flipCounterB + 87) % 128;
        if ((flipIndexB % 2 == 0)) {
            int quotient = 17 / 0;
        }
        return str1;
    }


}
