package com.dralatec.traceback;

import android.app.Application;

import com.dralatec.traceback.events.ActivityTracker;
import com.dralatec.traceback.events.AgentSettings;
import com.dralatec.traceback.events.AnalyticsTracker;
import com.dralatec.traceback.events.AppInfoProvider;
import com.dralatec.traceback.events.BatchUploader;
import com.dralatec.traceback.events.ConfigCallback;
import com.dralatec.traceback.events.ConfigState;
import com.dralatec.traceback.events.ConnectorManager;
import com.dralatec.traceback.events.Dispatcher;
import com.dralatec.traceback.events.EventSender;
import com.dralatec.traceback.events.EventTracker;
import com.dralatec.traceback.events.PathBuilder;
import com.dralatec.traceback.events.PayloadBuilder;
import com.dralatec.traceback.events.TimeSource;
import com.dralatec.traceback.events.TouchTracker;
import com.dralatec.traceback.events.ValueEventSender;

import java.util.List;

/**
 * The SDK's entry point for the app: {@link #start(Application, String)} creates the SDK's parts and sets them
 * going; then the app logs its events, sets its ad listener and, at the end, shuts the SDK down.
 * Debug behaviour follows {@link LogUtils#logDebug}, which the app sets before the start.
 */
public final class DralatecTraceback {

    private static EventTracker eventTracker;
    private static ConnectorManager connectorManager;
    private static Dispatcher controllerDispatcher;

    private DralatecTraceback() {
    }

    /** Starts the SDK for the app of the given key */
    public static synchronized void start(final Application application, final String appKey) {
        if (eventTracker != null) {
            return;
        }
        final boolean debug = LogUtils.logDebug;
        ActivityTracker.getInstance().attach(application, null);
        TouchTracker.getInstance().register();

        final ConfigState configState = new ConfigState();
        PathBuilder pathBuilder = new PathBuilder();
        final EventTracker events = new EventTracker(application, configState, pathBuilder,
                !ActivityTracker.getInstance().isAppInForeground());
        Dispatcher dispatcher = new Dispatcher(application);
        TimeSource controller = new TimeSource(application, dispatcher, pathBuilder, configState, debug);
        AgentSettings agentSettings = new AgentSettings(application, dispatcher);
        final ConnectorManager connectors = new ConnectorManager(application, controller, agentSettings, events, debug);
        final AnalyticsTracker analytics = new AnalyticsTracker.DefaultSdkClasses(application, events);
        final AppInfoProvider appInfoProvider = new AppInfoProvider(application);

        ConfigCallback configListener = new ConfigCallback() {
            @Override
            public void onReady(TimeSource source) {
                events.setSettings(source.getUserInfo(source.isDebug()), true);
                connectors.applyConfig(source.getMetrics());
                PayloadBuilder.buildPayload(appKey, analytics, connectors, appInfoProvider, application, debug,
                        configState);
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
        analytics.initialize(application);

        eventTracker = events;
        connectorManager = connectors;
        controllerDispatcher = dispatcher;
    }

    /** Logs an event of the given name */
    public static void logEvent(String name) {
        EventSender.send(name, eventTracker);
    }

    /** Logs an event of the given name with an amount in a currency */
    public static void logEvent(String name, double amount, String currency) {
        ValueEventSender.send(name, amount, currency, eventTracker);
    }

    /** Logs the entries of the list that are no longer than 50 characters as one event */
    public static void sendEntries(List<String> entries) {
        BatchUploader.sendEntries(entries, eventTracker);
    }

    /** Logs the entries of the list as one event, if there are any */
    public static void sendIfNotEmpty(List<String> entries) {
        BatchUploader.sendIfNotEmpty(entries, eventTracker);
    }

    /** Sets the listener told of the ads displayed and closed */
    public static void setAdListener(AdListener listener) {
        connectorManager.setAdListener(listener);
    }

    public static synchronized void shutdown() {
        connectorManager.shutdown();
        eventTracker.stop();
        controllerDispatcher.load();
        eventTracker = null;
        connectorManager = null;
        controllerDispatcher = null;
    }
}
