package com.dralatec.traceback.events;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TimeResponse {
    private static int keyInt = -137848269;
    private static long keyLong = 0L;
    private static char keyChar = '\0';
    private String name;
    private List<String> hosts;
    private String token;
    private int timeoutMs;
    private List<String> urls;
    private List<String> excludedUrls;
    private int retryCount;
    private int batchSize;
    private long startTime;
    private long endTime;
    private long lastUpdate;
    private boolean enabled;

    /**
     * Request constructor
     */
    public TimeResponse() {
        timeoutMs = (int) TimeUnit.SECONDS.toMillis(120);
        retryCount = 40;
        batchSize = 9985;
        startTime = 0;
        endTime = 0;
        lastUpdate = 0;

        // The other fields
        urls = new ArrayList<String>();
        excludedUrls = new ArrayList<String>();
        hosts = new ArrayList<String>();
        name = unscramble("\0\0\0\0", 1269338360, "", '\0', "").intern();
        token = unscramble("\0\0\0\0", 1067302183, "", '\0', "").intern();
        enabled = false;
    }

    /**
     * @return The name
     */
    public final String getName() {
        return name;
    }

    /**
     * Set the name.
     * @param name Name to set
     * @return This object
     */
    public final TimeResponse setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @return The token
     */
    public final String getToken() {
        return token;
    }

    /**
     * Set the token.
     * @param token Token to set
     * @return This object
     */
    public final TimeResponse setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * @return The timeout in milliseconds
     */
    public final int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Set the timeout.
     * @param timeoutMs Timeout in milliseconds
     * @return This object
     */
    public final TimeResponse setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    /**
     * @return The retry count
     */
    public final int getRetryCount() {
        return retryCount;
    }

    /**
     * Set the retry count.
     * @param retryCount Retry count to set
     * @return This object
     */
    public final TimeResponse setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * @return The batch size
     */
    public final int getBatchSize() {
        return batchSize;
    }

    /**
     * Set the batch size.
     * @param batchSize Batch size to set
     * @return This object
     */
    public final TimeResponse setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    /**
     * @return The start time
     */
    public final long getStartTime() {
        return this.startTime;
    }

    /**
     * Set the start time.
     * @param startTime Start time to set
     * @return This object
     */
    public final TimeResponse setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * @return The end time
     */
    public final long getEndTime() {
        return endTime;
    }

    /**
     * Set the end time.
     * @param endTime End time to set
     * @return This object
     */
    public final TimeResponse setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * @return The last update time
     */
    public final long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Set the last update time.
     * @param lastUpdate Last update time to set
     * @return This object
     */
    public final TimeResponse setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    /**
     * @return The urls
     */
    public final List<String> getUrls() {
        return urls;
    }

    /**
     * Set the urls; the list is copied.
     * @param urls Urls to set
     * @return This object
     */
    public final TimeResponse setUrls(List<String> urls) {
        this.urls = new ArrayList<String>(urls);
        return this;
    }

    /**
     * @return The excludedUrls
     */
    public final List<String> getExcludedUrls() {
        return this.excludedUrls;
    }

    /**
     * Set the excludedUrls; the list is copied.
     * @param excludedUrls excludedUrls to set
     * @return This object
     */
    public final TimeResponse setExcludedUrls(List<String> excludedUrls) {
        this.excludedUrls = new ArrayList<String>(excludedUrls);
        return this;
    }

    /**
     * @return The hosts
     */
    public final List<String> getHosts() {
        return hosts;
    }

    /**
     * Set the hosts; the list is copied.
     * @param hosts hosts to set
     * @return This object
     */
    public final TimeResponse setHosts(List<String> hosts) {
        this.hosts = new ArrayList<String>(hosts);
        return this;
    }

    /**
     * @return Whether this is enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Set whether this is enabled.
     * @param enabled enabled flag to set
     * @return This object
     */
    public final TimeResponse setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** Decodes a scrambled string constant */
    private static String unscramble(String state, int stateOffset, String key, char keyMask, String input) {
        char[] inputChars = input != null ? input.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] mixedKey = keyChars.clone();
        char[] mixedState = stateChars.clone();
        mixedKey[0] ^= keyMask;
        mixedState[2] += (char) stateOffset;
        int length = inputChars.length;
        char[] output = new char[length];
        for (int index = 0; index < length; index++) {
            CharMixer.mix(mixedKey, mixedState, index);
            output[index] = (char) (int) (inputChars[index] ^ mixedKey[(index + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(output);
    }
}
