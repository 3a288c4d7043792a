package com.dralatec.traceback.events;

/**
 * A {@link LifecycleListener} for the app's moves between foreground and background; ignores every event
 * it does not override.
 */
public class AppStateListener extends ActivityLifecycleAdapter {
}
