/*
 * Handles the reply to a sync request made by TimeSource.sync. A reply whose status is in range
 * has its JSON logged and a reduced copy stored. The live JSON is then stamped with local clock
 * values, corrected for latency and applied to the source's config. A bad status goes to onError,
 * which logs it and reschedules unless the status is 403. On the success path, including after a
 * caught exception, pending callbacks are flushed and the next sync is scheduled after the retry
 * interval. Every string comes from decode, which slices the static encodedChars table.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

final class SyncResponseCallback implements ResponseCallback {
    /**
     * Static counters kept modulo 128 and shared by every instance; the parity of their sums picks
     * branches here and in decode.
     */
    private static int rotatingIndex = 0;
    private static int rotatingCounter = 1;
    /**
     * Source table that decode copies a slice of before transforming it.
     */
    private static char[] encodedChars = {};
    /**
     * Owner whose store, handler and config this callback reads and updates; sync hands a new
     * callback its own instance.
     */
    final TimeSource source;

    SyncResponseCallback(TimeSource source) {
        this.source = source;
    }

    @Override
    public final void onResponse(Payload data) {
        int step = rotatingIndex + 91;
        rotatingCounter = step % 128;
        int minStatus = step % 2 == 0 ? 15928 : 200;
        try {
            int status = data.getResponse().getStatusCode();
            String body = data.getResponse().getBody();
            // Returning here skips flushPending and the retry below, so onError alone decides
            // whether another sync is scheduled.
            if (status < minStatus || status > 299) {
                onError(data, body);
                rotatingCounter = (rotatingIndex + 101) % 128;
                return;
            }
            JSONObject rawJson = data.getJson();
            LogUtils.LogDebug(decode(new int[]{}, "", true).intern(), decode(new int[]{}, "", true).intern(), rawJson);
            // The key is removed from the object JsonUtils.copyJson returns, while rawJson is what
            // gets stamped and applied below.
            JSONObject filtered = JsonUtils.copyJson(rawJson);
            filtered.remove(decode(new int[]{}, "", false).intern());
            source.store.putWithTimestampAsync(decode(new int[]{}, "", false).intern(), filtered.toString());
            rawJson.put(decode(new int[]{}, null, true).intern(), TracebackUtils.currentTimeMillis());
            rawJson.put(decode(new int[]{}, "", false).intern(), TracebackUtils.elapsedRealtime());
            // Adds half the request duration to a stored server time, if that field is present; a
            // 300 ms request adds 150.
            TimeSource.compensateLatency(rawJson, data.getDuration());
            // Synchronized on the source; pushes the JSON to the base config and to its flag,
            // network and identity parts.
            source.updateConfig(rawJson);
        } catch (Exception e) {
            // Failures are reported and not rethrown, so flushing and rescheduling below still
            // run.
            ErrorReporter.logError(decode(new int[]{}, "", true).intern(), decode(new int[]{}, "", false).intern(), e, false);
        }
        // Posts to the main handler: pauses, runs one-shot callbacks once and clears them, then
        // runs persistent ones.
        source.flushPending();
        // With no configured value the retry interval is 12 hours, which is 43,200,000 ms.
        scheduleRetry(source.getRetryInterval());
        step = rotatingCounter + 51;
        rotatingIndex = step % 128;
        if (step % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public final void onError(Payload data, String body) {
        rotatingCounter = (rotatingIndex + 105) % 128;
        int statusCode;
        if (data != null) {
            int step = rotatingIndex + 99;
            rotatingCounter = step % 128;
            if (step % 2 == 0) {
                statusCode = data.getResponse().getStatusCode();
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                statusCode = data.getResponse().getStatusCode();
            }
        } else {
            // A null payload is logged as status -1 and still counts as retryable.
            statusCode = -1;
        }
        LogUtils.LogError(decode(new int[]{}, "", true).intern(), decode(new int[]{}, "", false).intern() + statusCode);
        // Only 403 stops the retry loop; any other status, -1 included, retries after getTimeout,
        // 5000 ms by default.
        if (statusCode != 403) {
            rotatingIndex = (rotatingCounter + 93) % 128;
            scheduleRetry(source.getTimeout());
        }
    }

    /**
     * Holds the source's monitor, which its synchronized methods share; nothing is posted when
     * handler is null. The posted sync builds a new callback, which keeps the cycle going.
     */
    private void scheduleRetry(int delay) {
        synchronized (source) {
            if (source.handler != null) {
                ThreadHelper.postDelayedToWorker(new Runnable() {
                    @Override
                    public void run() {
                        source.sync();
                    }
                }, delay);
            }
        }
    }

    /**
     * Reads offset, length, shift and rotation from params. Each char then passes through an
     * optional flag-driven step that depends on the previous result, a left rotation, an optional
     * reversal and a subtraction of shift. Rotating "abcde" by 2 gives "cdeab".
     */
    private static String decode(int[] params, String flags, boolean reverse) {
        try {
            byte[] flagBytes = flags != null ? flags.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(encodedChars, offset, chars, 0, length);
            if (flagBytes != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (flagBytes[i] == 1) {
                        int step = rotatingCounter + 67;
                        rotatingIndex = step % 128;
                        if (step % 2 != 0) {
                            decoded[i] = (char) (chars[i] + 1 + previous);
                        } else {
                            decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                        }
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
                chars = decoded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = chars[length - i - 1];
                }
                chars = reversed;
            }
            if (shift > 0) {
                int step = rotatingIndex + 111;
                rotatingCounter = step % 128;
                int i = 1;
                if (step % 2 != 0) {
                    i = 0;
                }
                for (; i < length; i++) {
                    chars[i] -= shift;
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            // Lets checked exceptions such as one from getBytes escape unchanged without a throws
            // clause.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
