/*
 * Runs as a listener on the manager's controller and reloads connectors against a fresh exclusion
 * list: names excluded so far are mapped back to registry names, active connectors named in the
 * new list are stopped, and the mapped names are loaded again.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.util.List;

final class ConfigLoadCallback implements ConfigCallback {

    private static char[] stringData = {};
    private static long stringKey = 9025698123611543111L;

    final ConnectorStartTask owner;

    ConfigLoadCallback(ConnectorStartTask owner) {
        this.owner = owner;
    }

    @Override
    public void onReady(TimeSource controller) {
        // Resolved before the list is replaced, so it holds registry names for the old exclusions;
        // names with no recorded alias are dropped.
        List aliases = ConnectorManager.resolveNames(owner.manager, owner.manager.connectorNames);
        owner.manager.connectorNames = TimeSource.newList();

        LogUtils.LogDebug(decode('\uc2b7', 0, 23).intern(),

                decode('\ua86d', 23, 32).intern()
        );

        ConnectorManager.stopExcluded(owner.manager, owner.manager.connectorNames);

        LogUtils.LogDebug(decode('\uc2b7', 0, 23).intern(),

                decode('\uf8d4', 55, 43).intern()
        );

        ConnectorManager.loadConnectors(owner.manager, owner.context,
                owner.manager.connectorNames, aliases,
                new ConfigLoadRunnable(this));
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
