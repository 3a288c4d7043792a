package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

/**
 * The SDK's local settings.
 */
final class Config {

    private static final Config instance = new Config();

    static Config getInstance() {
        return instance;
    }

    /** Whether debug output is on: follows {@link LogUtils#logDebug} */
    boolean isDebugEnabled() {
        return LogUtils.logDebug;
    }
}
