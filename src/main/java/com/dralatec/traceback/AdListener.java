package com.dralatec.traceback;

/**
 * The app's listener for the ads shown in it; source names the ad's source.
 */
public interface AdListener {

    void adDisplayed(String source, Advertising.AdType adType);

    void adClosed(String source, Advertising.AdType adType);
}
