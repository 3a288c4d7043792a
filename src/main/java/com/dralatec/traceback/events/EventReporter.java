package com.dralatec.traceback.events;

import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    private static char gridWidth = '\u0006';
    private static char[] gridTable = {};
    private Set<String> sentKeys;
    private EventTracker sender;
    private TimeSource config;
    private Set<ConnectorEventExpander> expanders = new HashSet<ConnectorEventExpander>();

    public EventReporter(EventTracker sender, TimeSource config) {
        this.sentKeys = new HashSet<String>();
        this.sender = sender;
        this.config = config;
    }

    final void sendEvent(String eventName, JSONObject eventJson) {
        expandData(eventName, eventJson);
        JSONObject extra = new JSONObject();
        try {
            extra.put(EventKeys.NAME, eventJson.remove(EventKeys.NAME));
            extra.put(EventKeys.DATA, eventJson.remove(EventKeys.DATA));
        } catch (JSONException ignored) {
        }
        this.sender.logEventWithData(eventName, eventJson, extra);
    }

    private void expandData(String eventName, JSONObject eventJson) {
        Set<ConnectorEventExpander> copy = new HashSet<ConnectorEventExpander>(this.expanders);
        for (ConnectorEventExpander expander : copy) {
            JSONObject additionalEventDetails = expander.getDataToExpand(eventName, eventJson);
            if (additionalEventDetails != null) {
                JsonUtils.merge(eventJson, additionalEventDetails);
            }
        }
    }

    public final void track(String tag, String message, String title, String payload) {
        this.trackWithData(tag, message, title, payload, null, false);
    }

    public final void trackWithData(String tag, String message, String title, String payload, JSONObject data, boolean isUnique) {
        synchronized (this.sentKeys) {
            String eventKey = title + decode("", 1, (byte) 32).intern() + message;
            if (this.sentKeys.contains(eventKey) && !isUnique && (this.config == null || !this.config.isEnabled())) {
                return;
            }

            this.sentKeys.add(eventKey);
        }

        double random = Math.random() * 100.0;
        double validRatio = this.config != null && !this.config.isDebug() ? this.config.getRatio() : 100.0;
        if (random < validRatio) {
            JSONObject eventJson = EventTracker.buildEventJson(tag, message, title, payload, data);
            expandData(decode("", 8, (byte) 67).intern(), eventJson);
            this.sender.logEvent(decode("", 8, (byte) 67).intern(), eventJson);
        } else {
            LogUtils.LogDebug(decode("", 18, (byte) 12).intern(), decode("", 49, (byte) 59).intern());
        }
    }

    public final void addExpander(ConnectorEventExpander expander) {
        this.expanders.add(expander);
    }

    // Decodes an obfuscated literal with a grid (pair substitution) cipher.
    private static String decode(String input, int length, byte shift) {
        char[] chars = input != null ? input.toCharArray() : null;
        char[] table = gridTable;
        char width = gridWidth;
        char[] out = new char[length];
        if (length % 2 != 0) {
            length--;
            out[length] = (char) (chars[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first == second) {
                    out[i] = (char) (first - shift);
                    out[i + 1] = (char) (second - shift);
                } else {
                    int row1 = GridCipher.rowOf(first, width);
                    int col1 = GridCipher.columnOf(first, width);
                    int row2 = GridCipher.rowOf(second, width);
                    int col2 = GridCipher.columnOf(second, width);
                    if (col1 == col2) {
                        int shiftedRow1 = GridCipher.shift(row1, width);
                        int shiftedRow2 = GridCipher.shift(row2, width);
                        int index1 = GridCipher.indexOf(shiftedRow1, col1, width);
                        int index2 = GridCipher.indexOf(shiftedRow2, col2, width);
                        out[i] = table[index1];
                        out[i + 1] = table[index2];
                    } else if (row1 != row2) {
                        int index1 = GridCipher.indexOf(row1, col2, width);
                        int index2 = GridCipher.indexOf(row2, col1, width);
                        out[i] = table[index1];
                        out[i + 1] = table[index2];
                    } else {
                        int shiftedCol1 = GridCipher.shift(col1, width);
                        int shiftedCol2 = GridCipher.shift(col2, width);
                        int index1 = GridCipher.indexOf(row1, shiftedCol1, width);
                        int index2 = GridCipher.indexOf(row2, shiftedCol2, width);
                        out[i] = table[index1];
                        out[i + 1] = table[index2];
                    }
                }
            }
        }
        return new String(out);
    }
}
