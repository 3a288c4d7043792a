package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the JSON configuration obtained through {@link AgentSettings}.
 */
public final class SettingsStore {
    // State for the obfuscated control flow checks.
    private static int flowState = 0;

    private static long decodeKey = -7270109555707211885L;

    private static char[] encodedChars = {};

    private static int flowToggle = 1;

    private final int version = 2;

    private final List<String> defaultKeys = Arrays.asList(
            decode('\u400b', 0, 20).intern(),
            decode('\0', 20, 15).intern(), "");
    private final int limit = 7;
    private final List<String> extraKeys = new ArrayList<String>();
    private JSONObject json = new JSONObject();

    final void load(AgentSettings agentSettings, final Runnable callback) {
        final SettingsStore self = this;
        String raw = agentSettings.fetchValue(decode('\ue3d3', 35, 9).intern(), decode('\u6312', 44, 3).intern(), new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String name, String value) {
                applyValue(self, value);
                callback.run();
            }
        });
        if (!TextUtils.isEmpty(raw)) {
            try {
                self.json = new JSONObject(raw);
            } catch (JSONException e) {
                return;
            }
            int step = flowState + 101;
            flowToggle = step % 128;
            if (step % 2 == 0) {
                ((SettingsStore) null).superHashCode();
            }
        }
    }

    final List<String> getKeys() {
        int step = flowState + 93;
        flowToggle = step % 128;
        List<String> keys = JsonUtils.optStringList(json, decode('\u3e1b', 47, 3).intern(), defaultKeys);
        int endStep = flowState + 111;
        flowToggle = endStep % 128;
        if (endStep % 2 == 0) {
            int trap = 15 / 0;
        }
        return keys;
    }

    final int getPriority() {
        int step = flowState + 61;
        flowToggle = step % 128;
        int priority = json.optInt(decode('\0', 50, 4).intern(), 7);
        int endStep = flowState + 5;
        flowToggle = endStep % 128;
        if (endStep % 2 == 0) {
            ((SettingsStore) null).superHashCode();
        }
        return priority;
    }

    final List<String> getExtraKeys() {
        int step = flowToggle + 21;
        flowState = step % 128;
        List<String> keys = JsonUtils.optStringList(json, decode('\0', 54, 3).intern(), extraKeys);
        int endStep = flowToggle + 15;
        flowState = endStep % 128;
        return keys;
    }

    final int getTimeout() {
        int step = flowState + 29;
        flowToggle = step % 128;
        return step % 2 == 0
                ? json.optInt(decode('\0', 94, 3).intern(), 3)
                : json.optInt(decode('\0', 57, 4).intern(), 2);

    }

    public final List<String> getItems() {
        List<String> items = JsonUtils.optStringList(json, decode('\0', 61, 3).intern(), new ArrayList());
        int step = flowState + 11;
        flowToggle = step % 128;
        if (step % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
        return items;
    }

    public final List<String> getEntries() {
        List<String> entries = JsonUtils.optStringList(json, decode('\u5a2a', 64, 3).intern(), new ArrayList());
        int step = flowState + 17;
        flowToggle = step % 128;
        if (step % 2 == 0) {
            int trap = 9 / 0;
        }
        return entries;
    }

    public final JSONObject getObject() {
        int step = flowState + 67;
        flowToggle = step % 128;
        JSONObject obj = json.optJSONObject(decode('\ub9dc', 67, 6).intern());
        if (obj == null)
            obj = new JSONObject();
        int endStep = flowToggle + 21;
        flowState = endStep % 128;
        return obj;
    }

    // Replaces the configuration with the received value; malformed or empty values keep the current one.
    private static void applyValue(SettingsStore store, String value) {
        int step = flowToggle + 47;
        flowState = step % 128;
        if (!TextUtils.isEmpty(value)) {
            try {
                store.json = new JSONObject(value);
                return;
            } catch (JSONException e) {
            }
        }
        int endStep = flowToggle + 35;
        flowState = endStep % 128;
    }

    // Decodes an obfuscated string constant from the encoded char table.
    private static String decode(char key, int offset, int length) {
        int step = flowState + 77;
        flowToggle = step % 128;
        char[] c = new char[length];
        for (int i = 0; i < length; i++) {
            int loopStep = flowState + 63;
            flowToggle = loopStep % 128;
            c[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        String result = new String(c);
        int endStep = flowState + 43;
        flowToggle = endStep % 128;
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
