/*
 * Runs on the main thread for one newly constructed connector and decides what happens to it. It
 * records the connector's name-to-registry alias and a status JSON in the manager. It then skips
 * the connector, rejects it for an SDK or agent version mismatch, or hands it to
 * ConnectorStartRunnable on the connector handler. Outcomes go to the shared ConnectorState and
 * into the JSON object the manager stores, so later edits show up in exportStatus.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.IDralatecConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class ConnectorInitTask extends SafeRunnable {
    private static char[] stringData = {};
    private static long stringKey = 4497987691714760625L;

    final ConnectorLoadTask loader;
    final IDralatecConnector connector;
    final ConnectorState state;

    ConnectorInitTask(ConnectorLoadTask loader, IDralatecConnector connector, ConnectorState state) {
        this.loader = loader;
        this.connector = connector;
        this.state = state;
    }

    @Override
    public void safeRun() throws Exception {
        String tag = decode('\0', 10, 23).intern();
        // The alias lets ConnectorManager.resolveNames map this connector's name back to its
        // registry name when the exclusion list changes.
        this.loader.owner.connectorAliases.put(this.connector.getConnectorName(), this.loader.registryName);
        JSONObject json = ConnectorManager.buildConnectorJson(this.connector);
        // This key is removed again at the end of safeRun, so it is present only while the
        // branches below run.
        json.put(decode('\0', 0, 2).intern(), true);
        // The map holds this same object, so every later put on json also changes what the manager
        // reports.
        this.loader.owner.getConnectorJson().put(this.connector.getConnectorName(), json);
        String sdkVersion = this.connector.getSdkVersion();
        // A connector whose SDK version equals this fixed value is marked SKIPPED and is never
        // started.
        if(decode('\0', 2, 8).intern().equals(sdkVersion)) {
            LogUtils.LogDebug(tag, this.connector.getConnectorDisplayName() + decode('\0', 33, 22).intern());
            this.state.setStep(ConnectorStep.SKIPPED);
        } else if(this.loader.connectorNames.contains(this.connector.getConnectorName())) {
            LogUtils.LogDebug(tag, this.connector.getConnectorDisplayName() + decode('\0', 55, 39).intern());
            this.state.setStep(ConnectorStep.SKIPPED);
            json.put(decode('\0', 94, 3).intern(), true);
        } else if(ConnectorManager.matchesSdkVersion(this.connector, sdkVersion)) {
            if(ConnectorManager.checkAgentVersion(this.connector)) {
                // Initialization is posted to the connector handler, and the connector is listed
                // as active at once, without waiting for it to initialize.
                this.loader.owner.agent.getConnectorHandler().post(new ConnectorStartRunnable(this));
                this.loader.owner.getConnectors().add(this.connector);
            } else {
                // A rejected connector gets a false flag and a result, plus a debug alert, a
                // reported error and an external log line.
                json.put(decode('\u3fbb', 97, 3).intern(), false);
                this.state.setResult(ConnectorResult.AGENT_VERSION_TOO_LOW);
                ConnectorManager.showDebugAlert(this.loader.owner, this.loader.context,

                decode('\u3d1f', 100, 12).intern() + this.loader.registryName + decode('\0', 112, 74).intern()
                );

                ErrorReporter.logWithLine(tag,

                this.loader.registryName + decode('\u3cb3', 186, 19).intern()
                + this.connector.getConnectorVersion() + decode('\uad00', 205, 34).intern()
                + this.connector.getMinAgentVersion() + decode('\0', 239, 29).intern()
                + decode('\ua469', 268, 5).intern() + decode('\0', 273, 1).intern(), null, true, true);

                LogUtils.ExtLogError(tag, decode('\u7954', 274, 16).intern() + this.loader.registryName + decode('\0', 290, 31).intern());
            }
        } else {
            json.put(decode('\u0ee8', 321, 3).intern(), false);
            this.state.setResult(ConnectorResult.SDK_VERSION_MISMATCH);
            ConnectorManager.showDebugAlert(this.loader.owner, this.loader.context,
                    decode('\ua951', 324, 5).intern() + this.loader.registryName +
                    decode('\ucf09', 329, 36).intern() + this.loader.registryName +
                    decode('\0', 365, 40).intern());

            ErrorReporter.logWithLine(tag, this.loader.registryName + decode('\0', 405, 13).intern() +
                    this.connector.getSdkVersion() + decode('\0', 418, 28).intern()
                    + this.connector.getConnectorDisplayName() + decode('\u3cb3', 186, 19).intern()
                    + this.connector.getConnectorVersion(), null, true, true);

            LogUtils.ExtLogError(tag, decode('\u7954', 274, 16).intern() +
                    this.loader.registryName + decode('\0', 290, 31).intern());
        }

        // Reached after every branch unless a line above throws; then onThrowableCaught only
        // reports the error and the key stays.
        json.remove(decode('\0', 0, 2).intern());
    }

    @Override
    public void onThrowableCaught(Throwable throwable) {
        ErrorReporter.logWithLine(
        decode('\0', 10, 23).intern(),
        decode('\0', 446, 29).intern() + this.loader.className,
        throwable,
        true, true
        );
    }

    // Decodes a string stored in stringData
    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }
}
