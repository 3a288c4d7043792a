package com.dralatec.traceback;

import android.app.Application;

import com.dralatec.traceback.events.ActivityTracker;
import com.dralatec.traceback.events.AgentSettings;
import com.dralatec.traceback.events.AnalyticsTracker;
import com.dralatec.traceback.events.ConfigCallback;
import com.dralatec.traceback.events.ConfigState;
import com.dralatec.traceback.events.ConnectorManager;
import com.dralatec.traceback.events.Dispatcher;
import com.dralatec.traceback.events.EventSender;
import com.dralatec.traceback.events.EventTracker;
import com.dralatec.traceback.events.PathBuilder;
import com.dralatec.traceback.events.TimeSource;
import com.dralatec.traceback.events.TouchTracker;
import com.dralatec.traceback.events.ValueEventSender;

/**
 * The SDK's entry point for the app: {@link #start(Application)} creates the SDK's parts and sets them going;
 * then the app logs its events, sets its ad listener and, at the end, shuts the SDK down.
 * Debug behaviour follows {@link LogUtils#logDebug}, which the app sets before the start.
 */
public final class DralatecTraceback {

    private static EventTracker eventTracker;
    private static ConnectorManager connectorManager;

    private DralatecTraceback() {
    }

    public static synchronized void start(Application application) {
        if (eventTracker != null) {
            return;
        }
        boolean debug = LogUtils.logDebug;
        ActivityTracker.getInstance().attach(application, null);
        TouchTracker.getInstance().register();

        ConfigState configState = new ConfigState();
        PathBuilder pathBuilder = new PathBuilder();
        final EventTracker events = new EventTracker(application, configState, pathBuilder,
                !ActivityTracker.getInstance().isAppInForeground());
        Dispatcher dispatcher = new Dispatcher(application);
        TimeSource controller = new TimeSource(application, dispatcher, pathBuilder, configState, debug);
        AgentSettings agentSettings = new AgentSettings(application, dispatcher);
        final ConnectorManager connectors = new ConnectorManager(application, controller, agentSettings, events, debug);

        ConfigCallback configListener = new ConfigCallback() {
            @Override
            public void onReady(TimeSource source) {
                events.setSettings(source.getUserInfo(source.isDebug()), true);
                connectors.applyConfig(source.getMetrics());
            }
        };
        controller.addListener(configListener, true);
        controller.dispatch(agentSettings, configListener);
        controller.sync();

        events.resume();
        events.startSession();
        connectors.start(application, new Runnable() {
            @Override
            public void run() {
            }
        });
        new AnalyticsTracker.DefaultSdkClasses(application, events).initialize(application);

        eventTracker = events;
        connectorManager = connectors;
    }

    /** Logs an event of the given name */
    public static void logEvent(String name) {
        EventSender.send(name, eventTracker);
    }

    /** Logs an event of the given name with an amount in a currency */
    public static void logEvent(String name, double amount, String currency) {
        ValueEventSender.send(name, amount, currency, eventTracker);
    }

    /** Sets the listener told of the ads displayed and closed */
    public static void setAdListener(AdListener listener) {
        connectorManager.setAdListener(listener);
    }

    public static synchronized void shutdown() {
        connectorManager.shutdown();
        eventTracker.stop();
        eventTracker = null;
        connectorManager = null;
    }
}
