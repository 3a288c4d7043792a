/*
 * Owns the agent and the connectors loaded into it, and tracks each connector's state, status JSON
 * and load errors by name. The first start posts ConnectorStartTask, and later config changes also
 * call loadConnectors. loadConnectors builds a class name for each registry name, posts a
 * ConnectorLoadTask for each to a worker thread, and then posts a ConnectorReloadTask. Init tasks
 * on the main thread fill connectorJson, states, connectorAliases and connectors. Work on the
 * connectors themselves, such as config, start and shutdown, is posted to the agent's connector
 * handler.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IDralatecConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorManager {

    private static char[] stringData = {};
    private static long stringKey = -7015341921753607717L;

    /**
     * Read and set under the lock of start, so only the first call begins loading.
     */
    private boolean started = false;
    /**
     * Active connectors; shutdown clears this list and then sets the field to null.
     */
    private List<IDralatecConnector> connectors = new ArrayList<IDralatecConnector>();
    private Map<String, JSONObject> connectorJson = new HashMap<String, JSONObject>();
    private Map<String, String> errors = new HashMap<String, String>();
    /**
     * Insertion-ordered, so stopAll visits states in the order they were put.
     */
    private Map<String, ConnectorState> states = new LinkedHashMap<String, ConnectorState>();
    boolean debugEnabled = true;
    /**
     * Names of connectors to skip; each start and config load replaces it with a fresh list rather
     * than editing it in place.
     */
    List<String> connectorNames;
    /**
     * Connector name to registry name, filled by ConnectorInitTask and read by resolveNames.
     */
    Map<String, String> connectorAliases = new HashMap<String, String>();
    TimeSource controller;
    IAgent agent;

    public ConnectorManager(Context context, final TimeSource controller,
                            AgentSettings settings, EventTracker eventTracker, boolean debugEnabled) {
        this.connectorNames = new ArrayList<String>();
        this.controller = controller;
        this.agent = new TracebackAgent(context, settings, eventTracker, this.controller);
        // The expander answers one fixed event name with the result of exportStatus and returns
        // null for any other name.
        this.agent.getAdEventSender().addExpander(new ConnectorEventExpander() {
            private short[] stringShorts;
            private byte[] stringBytes = {};
            private int charBase = -1960396432;
            private int lengthBase = 106;
            private int indexBase = 1145100497;

            @Override
            public JSONObject getDataToExpand(String name, JSONObject data) {
                if (name.equals(decode(-107, 1960396548, (short) 35, (byte) 0, -1145100497).intern())) {
                    return exportStatus();
                }

                return null;
            }

            // Decodes a string stored in stringBytes (or stringShorts), walking backwards from its end
            private String decode(int lengthOffset, int firstChar, short delta, byte mask, int start) {
                // The first char is charBase plus firstChar, and each next char is the previous
                // one plus the array element at index, after adding delta and applying mask. If
                // lengthOffset plus lengthBase is -1, the length is read from the slot at
                // indexBase plus start and the deltas fill the following slots. For example, -107
                // with lengthBase 106 gives -1, so the stored length is used.
                StringBuilder builder = new StringBuilder();
                int length = lengthOffset + lengthBase;
                boolean lengthStored = length == -1;
                if (lengthStored) {
                    if (stringBytes != null) {
                        length = (byte) (stringBytes[indexBase + start] + lengthBase);
                    } else {
                        length = (short) (stringShorts[indexBase + start] + lengthBase);
                    }
                }
                // A zero or negative length gives an empty string.
                if (length > 0) {
                    int index = indexBase + (start + length - 2) + (lengthStored ? 1 : 0);
                    char current = (char) (charBase + firstChar);
                    builder.append(current);
                    for (int i = 1; i < length; i++) {
                        if (stringBytes != null) {
                            current = (char) (((byte) (stringBytes[index] + delta) ^ mask) + current);
                        } else {
                            current = (char) (((short) (stringShorts[index] + delta) ^ mask) + current);
                        }
                        index--;
                        builder.append(current);
                    }
                }
                return builder.toString();
            }
        });
        this.debugEnabled = debugEnabled;
    }

    /**
     * Config is applied on the connector handler over a copy of the list, so connectors added or
     * removed meanwhile do not disturb the loop.
     */
    public final void applyConfig(final SessionIdHolder config) {
        this.agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() {
                List<IDralatecConnector> snapshot = new ArrayList<IDralatecConnector>(getConnectors());
                for (IDralatecConnector connector : snapshot) {
                    connector.setConfig(config);
                }
            }
        });
    }

    /**
     * Later calls do not reload; they only run the callback on the main thread, without waiting
     * for loading that may still be in progress.
     */
    public final synchronized void start(Context context, final Runnable runnable) {
        if(!started) {
            LogUtils.ExtLogInfo(decode('\0', 91, 16).intern(), decode('\u6a40', 107, 48).intern());
            ThreadHelper.runOnMainThread(new ConnectorStartTask(this, context, runnable));
            started = true;
        }
        else {
            ThreadHelper.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    runnable.run();
                }
            });
        }
    }

    public final void setAdListener(AdListener listener) {
        agent.getAdEventSender().setAdListener(listener);
    }

    public final AdEventDispatcher adEvents() {
        return agent.getAdEventSender();
    }

    public final synchronized void shutdown() {
        // Each connector is shut down on the connector handler, while agent.shutdown below runs
        // right after posting, without waiting for that task.
        this.agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() {
                List<IDralatecConnector> snapshot = new ArrayList<IDralatecConnector>(getConnectors());
                for (IDralatecConnector connector : snapshot) {
                    connector.shutdown();
                }
                getConnectors().clear();
                connectors = null;
            }
        });
        agent.shutdown();
    }

    public final JSONObject exportStatus() {
        JSONObject connectorObject = new JSONObject();
        JSONObject status = new JSONObject();

        try {
            // Keys are copied into a set first so the loop does not walk the live map, though
            // values are still read from it; all statuses are nested under one fixed key.
            Iterator jsonIterator = new HashSet(this.getConnectorJson().keySet()).iterator();

            while(jsonIterator.hasNext()) {
                String name = (String)jsonIterator.next();
                status.put(name, this.getConnectorJson().get(name));
            }

            connectorObject.put(decode('\0', 0, 4).intern(), status);
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned.
            LogUtils.LogError(decode('\0', 4, 23).intern(), decode('\0', 27, 31).intern(), e);
        }

        return connectorObject;
    }

    /**
     * Same shape as exportStatus, built from the error texts that load failures record per
     * registry name.
     */
    public final JSONObject exportErrors() {
        JSONObject connectorObject = new JSONObject();
        JSONObject connectorErrors = new JSONObject();

        try {
            Iterator jsonIterator = new HashSet(this.getErrors().keySet()).iterator();

            while(jsonIterator.hasNext()) {
                String name = (String)jsonIterator.next();
                connectorErrors.put(name, this.getErrors().get(name));
            }
            connectorObject.put(decode('\u8e6b', 58, 4).intern(), connectorErrors);
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 4, 23).intern(), decode('\ufc9c', 62, 29).intern(), e);
        }

        return connectorObject;
    }

    /**
     * Holds the connector and SDK versions; if a put fails, the error is logged and the object is
     * returned with whatever was set.
     */
    static JSONObject buildConnectorJson(IDralatecConnector connector) {
        JSONObject json = new JSONObject();

        try {
            json.put(JsonKeys.CONNECTOR_VERSION, connector.getConnectorVersion());
            json.put(JsonKeys.SDK_VERSION, connector.getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 4, 23).intern(), decode('\0', 179, 37).intern(), e);
        }

        return json;
    }

    /**
     * Stops every recorded state, whatever its step or result.
     */
    public final void stopAll() {
        Iterator sIterator = this.getStates().values().iterator();

        while(sIterator.hasNext()) {
            ConnectorState state = (ConnectorState)sIterator.next();
            state.stop();
        }
    }

    /**
     * These getters lock only the read of the field and return the live collection, so callers
     * that change it do so outside the lock.
     */
    final synchronized List<IDralatecConnector> getConnectors() {
        return this.connectors;
    }

    final synchronized Map<String, JSONObject> getConnectorJson() {
        return this.connectorJson;
    }

    final synchronized Map<String, String> getErrors() {
        return this.errors;
    }

    final synchronized Map<String, ConnectorState> getStates() {
        return this.states;
    }

    /**
     * A registry name becomes a class name made of the package of DralatecTraceback, a fixed
     * segment, the name in lower case, another fixed segment and the name as given. One
     * ConnectorLoadTask is posted per name, and a ConnectorReloadTask carrying the callback is
     * posted after all of them. The names are copied first, so later changes to the caller's list
     * do not affect the loop.
     */
    static void loadConnectors(ConnectorManager manager, Context context,
                                       List connectorNames, List registryNames, Runnable callback) {
        Iterator nameIterator = (new ArrayList(registryNames)).iterator();

        while(nameIterator.hasNext()) {
            String name = (String)nameIterator.next();
            String className = DralatecTraceback.class.getPackage().getName() + decode('\0', 155, 14).intern()
                    + name.toLowerCase() + decode('\0', 169, 10).intern() + name;
            ThreadHelper.postToWorker(new ConnectorLoadTask(manager, className, context, name, connectorNames));
        }

        ThreadHelper.postToWorker(new ConnectorReloadTask(manager, callback));
    }

    /**
     * Keeps order and duplicates, and drops names that have no alias yet.
     */
    static List resolveNames(ConnectorManager manager, List names) {
        List list = new ArrayList();
        Iterator nameIterator = names.iterator();

        while(nameIterator.hasNext()) {
            String name = (String)nameIterator.next();
            String alias = manager.connectorAliases.get(name);
            if(alias != null) {
                list.add(alias);
            }
        }

        return list;
    }

    /**
     * Matches are collected from a copy first. Each one then gets a ConnectorStopTask posted to
     * the connector handler and is removed from the active list, so no removal happens while a
     * list is being iterated.
     */
    static void stopExcluded(ConnectorManager manager, List names) {
        List excludedConnectors = new ArrayList();
        Iterator connectorIterator = (new ArrayList(manager.getConnectors())).iterator();

        while(connectorIterator.hasNext()) {
            IDralatecConnector connector = (IDralatecConnector)connectorIterator.next();
            if(names.contains(connector.getConnectorName())) {
                excludedConnectors.add(connector);
            }
        }

        Iterator excludedIterator = excludedConnectors.iterator();

        while(excludedIterator.hasNext()) {
            IDralatecConnector excluded = (IDralatecConnector)excludedIterator.next();
            LogUtils.LogDebug(decode('\0', 4, 23).intern(), decode('\0', 228, 10).intern()
                    + excluded.getConnectorDisplayName() + decode('\u6143', 238, 10).intern());
            manager.agent.getConnectorHandler().post(new ConnectorStopTask(manager, excluded));
            manager.getConnectors().remove(excluded);
        }

    }

    /**
     * True for one fixed version string, or for a non-empty version within the connector's minimum
     * and maximum, both ends inclusive; an empty or null version fails unless it is that fixed
     * string.
     */
    static boolean matchesSdkVersion(IDralatecConnector connector, String sdkVersion) {
        return

                decode('\u386d', 216, 7).intern().equals(sdkVersion) ||
                        (

                                !TextUtils.isEmpty(sdkVersion) &&
                                        TracebackUtils.compareVersions(sdkVersion, connector.getMinSdkVersion()) >= 0 &&
                                        TracebackUtils.compareVersions(sdkVersion, connector.getMaxSdkVersion()) <= 0

                        );
    }

    /**
     * Compares the agent's fixed version string with the connector's minimum; equal versions pass.
     */
    static boolean checkAgentVersion(IDralatecConnector connector) {
        return TracebackUtils.compareVersions(decode('\0', 223, 5).intern(), connector.getMinAgentVersion()) >= 0;
    }

    static void showDebugAlert(ConnectorManager manager, Context context, String message) {
        // Alerts are shown only while debugEnabled is set; otherwise the message is dropped.
        if (manager.debugEnabled) {
            TracebackUtils.showAlertDialog(context,

                    message

            );
        }

    }

    // Decodes a string stored in stringData
    static String decode(char key, int offset, int length) {
        // Each char is the stored char XORed with i times stringKey and with key, cut to 16 bits
        // by the cast; at i = 0 the stringKey term is zero, so with key '\0' the first char equals
        // the stored one.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }
}
