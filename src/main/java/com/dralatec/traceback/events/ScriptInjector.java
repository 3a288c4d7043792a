package com.dralatec.traceback.events;

import android.webkit.WebView;

/**
 * The script a tracker runs in the web views of its ad.
 */
final class ScriptInjector {

    private final String script;

    /**
     * @param script  the script to run
     * @param baseUrl the ad's base URL, given by the tracker with the script; nothing reads it
     */
    ScriptInjector(String script, String baseUrl) {
        this.script = script;
    }

    /** Runs the script in the page the view shows */
    void inject(WebView view) {
        view.evaluateJavascript(script, null);
    }
}
