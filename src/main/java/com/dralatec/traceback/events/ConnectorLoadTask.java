package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IDralatecConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Constructor;
import java.util.List;

final class ConnectorLoadTask extends SafeRunnable {
    private static char gridSize = '\u0005';
    private static char[] alphabet = {};

    final ConnectorManager owner;
    final String className;
    final Context context;
    final String registryName;
    final List connectorNames;

    ConnectorLoadTask(ConnectorManager owner, String className, Context context, String registryName, List connectorNames) {
        this.owner = owner;
        this.className = className;
        this.context = context;
        this.registryName = registryName;
        this.connectorNames = connectorNames;
    }

    @Override
    public void safeRun() {
        LogUtils.LogDebug(

                decode("", 23, (byte) 105).intern(),

                decode("", 23, (byte) 52).intern() + className);

        try {
            Class connectorClass = Class.forName(className);
            Constructor constructor = connectorClass.getConstructor(Context.class, IAgent.class);
            IDralatecConnector connector = (IDralatecConnector) constructor.newInstance(this.context, owner.agent);
            final ConnectorState state = new ConnectorState(connector);
            owner.getStates().put(this.registryName, state);
            ThreadHelper.runOnMainThread(new ConnectorInitTask(this, connector, state));
        } catch (ClassNotFoundException e) {
            if (ComponentRegistry.loadComponent(this.registryName)) {
                ConnectorState missingState = new ConnectorState(this.registryName, ConnectorResult.NOT_FOUND);
                owner.getStates().put(this.registryName, missingState);
            }

            LogUtils.LogDebug(decode("", 23, (byte) 105).intern(), decode("", 10, (byte) 85).intern() +
                    this.className + decode("", 10, (byte) 11).intern());
        } catch (Throwable e) {
            ConnectorState failedState = new ConnectorState(this.registryName, ConnectorResult.INSTANTIATION_FAILED);
            owner.getStates().put(this.registryName, failedState);
            owner.getErrors().put(this.registryName, ErrorReporter.rootCause(e).toString());
            ErrorReporter.logWithLine(decode("", 23, (byte) 105).intern(),

                    decode("", 25, (byte) 8).intern() + this.className, e, true, true);
        }

    }

    // Decodes a string by letter pairs on a grid of the alphabet
    private static String decode(String encoded, int length, byte shift) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] letters = alphabet;
        char size = gridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = source[i];
                char second = source[i + 1];
                if (first == second) {
                    result[i] = (char) (first - shift);
                    result[i + 1] = (char) (second - shift);
                } else {
                    int firstRow = CipherGrid.rowOf(first, size);
                    int firstColumn = CipherGrid.columnOf(first, size);
                    int secondRow = CipherGrid.rowOf(second, size);
                    int secondColumn = CipherGrid.columnOf(second, size);
                    if (firstColumn == secondColumn) {
                        int nextFirstRow = CipherGrid.next(firstRow, size);
                        int nextSecondRow = CipherGrid.next(secondRow, size);
                        result[i] = letters[CipherGrid.indexOf(nextFirstRow, firstColumn, size)];
                        result[i + 1] = letters[CipherGrid.indexOf(nextSecondRow, secondColumn, size)];
                    } else if (firstRow == secondRow) {
                        int nextFirstColumn = CipherGrid.next(firstColumn, size);
                        int nextSecondColumn = CipherGrid.next(secondColumn, size);
                        result[i] = letters[CipherGrid.indexOf(firstRow, nextFirstColumn, size)];
                        result[i + 1] = letters[CipherGrid.indexOf(secondRow, nextSecondColumn, size)];
                    } else {
                        result[i] = letters[CipherGrid.indexOf(firstRow, secondColumn, size)];
                        result[i + 1] = letters[CipherGrid.indexOf(secondRow, firstColumn, size)];
                    }
                }
            }
        }
        return new String(result);
    }
}
