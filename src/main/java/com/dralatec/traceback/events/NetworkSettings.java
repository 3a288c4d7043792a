package com.dralatec.traceback.events;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a {@link TimeResponse} from the values of the given {@link SettingsStore} and its configuration.
 */
public final class NetworkSettings extends BaseConfig {
    private static char[] encodedChars = {};

    private static long decodeKey = -3872715739460757231L;

    // State for the obfuscated control flow checks.
    private static int flowState = 0;

    private static int flowToggle = 1;
    private final int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(120);
    private final int retryCount = 40;
    private final int batchSize = 9850;

    private final String hostName = decode(0, '\ud049', 7).intern();

    private final String apiPath = decode(7, '\0', 9).intern();

    public NetworkSettings(SettingsStore settings) {
        this.setSettings(settings);
    }

    private List<String> readStringArray() {
        List<String> arr = new ArrayList<String>();
        JSONArray jsonArray = getConfig().optJSONArray(decode(31, '\ubfa6', 3).intern());
        if (jsonArray != null) {
            int step = flowToggle + 103;
            flowState = step % 128;
            int nextStep = flowState + 117;
            flowToggle = nextStep % 128;
            for (int i = 0; i < jsonArray.length(); i++) {
                arr.add(jsonArray.optString(i));
            }
        }
        return arr;
    }

    public final TimeResponse createRequest(boolean batching) {
        TimeResponse request = new TimeResponse()
                .setTimeoutMs(getConfig().optInt(decode(16, '\0', 3).intern(), timeoutMillis))
                .setRetryCount(getConfig().optInt(decode(19, '\0', 3).intern(), retryCount))
                .setBatchSize(getConfig().optInt(decode(22, '\ufc6a', 3).intern(), batchSize))
                .setLastUpdate(getConfig().optLong(decode(39, '\0', 3).intern(), 0L))
                .setStartTime(getConfig().optLong(decode(44, '\u8b73', 2).intern(), 0L))
                .setEndTime(getConfig().optLong(decode(42, '\u3a5c', 2).intern(), 0L));
        List<String> urls = getSettings().getItems();
        urls.addAll(JsonUtils.optStringList(getConfig(), decode(25, '\u9706', 3).intern(), new ArrayList()));
        request = request.setUrls(urls);
        List<String> excludedUrls = getSettings().getEntries();
        excludedUrls.addAll(JsonUtils.optStringList(getConfig(), decode(28, '\uce52', 3).intern(), new ArrayList()));
        request = request.setExcludedUrls(excludedUrls).setHosts(readStringArray());
        JSONObject names = getConfig().optJSONObject(decode(34, '\0', 3).intern());
        String name;
        if (names != null) {
            int step = flowToggle + 69;
            flowState = step % 128;
            name = step % 2 != 0
                    ? names.optString(decode(70, '\u01dc', 0).intern(), decode(0, '\ud049', 93).intern())
                    : names.optString(decode(37, '\u01dc', 1).intern(), decode(0, '\ud049', 7).intern());
            int nextStep = flowToggle + 59;
            flowState = nextStep % 128;
        } else {
            name = decode(0, '\ud049', 7).intern();
        }
        request = request.setName(name);
        JSONObject tokens = getConfig().optJSONObject(decode(34, '\0', 3).intern());
        String token;
        if (tokens != null) {
            token = tokens.optString(decode(38, '\0', 1).intern(), decode(7, '\0', 9).intern());
        } else {
            token = decode(7, '\0', 9).intern();
        }
        return request.setToken(token).setEnabled(batching);
    }

    // Decodes an obfuscated string constant from the encoded char table.
    private static String decode(int offset, char key, int length) {
        int step = flowToggle + 89;
        flowState = step % 128;
        char[] c = new char[length];
        int i = 0;
        int startStep = flowToggle + 101;
        flowState = startStep % 128;
        while (i < length) {
            int loopStep = flowState + 77;
            flowToggle = loopStep % 128;
            if (loopStep % 2 == 0) {
                c[i] = (char) (encodedChars[offset - i] ^ i / decodeKey | key);
                i += 10;
            } else {
                c[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
                i++;
            }
        }
        return new String(c);
    }
}
