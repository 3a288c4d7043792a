package com.dralatec.traceback.events;

import android.webkit.WebView;

/**
 * Receives what a {@link WebViewHolder} sees in its web view.
 */
interface WebViewListener {

    /** The view was sent to a command URL; data is what follows the command prefix ("name?payload") */
    void handleUrlCommand(WebView view, String command, String data);

    /** The view navigates to a URL that is not a command */
    void onNavigate(WebView view, String url, boolean userGesture);

    /** A page finished loading in the view, so its layout is new */
    void onLayoutChanged(WebView view);

    /** The view's chrome client got a console message */
    void onChromeEvent(WebView view, String data);
}
