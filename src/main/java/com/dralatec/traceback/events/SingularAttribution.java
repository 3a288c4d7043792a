/*
 * Starts attribution by posting a DelayedStartTask to the main looper. That task, and the
 * RetryTask it schedules, call requestAttribution. requestAttribution reads a boolean field of
 * Singular by reflection and, once it is true, asks Singular for the data through an
 * AttributionHandler. The fields attributed, attributionRequested and attempts are state shared by
 * these tasks and ReportTask.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

import net.singular.sdk.Singular;

public final class SingularAttribution implements AttributionStarter{

    private static long keySeed = 2684754416333365734L;
    private static int keyOffset = 0;
    private static char keyMask = '\0';

    /**
     * Set by ReportTask after the listener has received data; once it is true, RetryTask stops.
     */
    boolean attributed = false;
    boolean attributionRequested = false;
    /**
     * RetryTask increments this before each retry and stops rescheduling at 20.
     */
    int attempts = 0;

    FieldSearcherHolder reflector = new FieldSearcherHolder();

    @Override
    public void start(Context context, final AttributionListener2 attributionListener) {
        new Handler(Looper.getMainLooper())
            .post(new DelayedStartTask(this, attributionListener));
    }

    // Looks up a boolean field of Singular by reflection; when it is set, requests the attribution data.
    static void requestAttribution(SingularAttribution owner, AttributionListener2 attributionListener) {
        try {
            Field field = owner.reflector.getSearcher().findField(Singular.class,
                    boolean.class, 0, true, 0, 0, false, 0);
            field.setAccessible(true);
            boolean sessionStarted = (Boolean) field.get(field.getName());
            // Set only after the reflective read succeeds, so a failed lookup leaves this false
            // and RetryTask then does nothing.
            owner.attributionRequested = true;
            if (sessionStarted) {
                Singular.getAttributionData(new AttributionHandler(owner, attributionListener));
            }
        } catch (Throwable error) {
            ErrorReporter.logWithData(decodeText("", "", '\0', 0, "").intern(),
                    decodeText("", "", '\uabcb', 1414611099, "").intern(),
                    decodeText("", "", '\0', 0, "").intern(), error, null);
        }
    }

    // Decodes an obfuscated string.
    private static String decodeText(String state, String key, char stateMask, int keyShift, String raw) {
        char[] data = raw != null ? raw.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] block = stateChars.clone();
        char[] schedule = keyChars.clone();
        block[0] ^= stateMask;
        schedule[2] += (char) keyShift;
        int length = data.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            KeyStream.advance(block, schedule, i);
            out[i] = (char) (data[i] ^ block[(i + 3) % 4] ^ keySeed ^ keyOffset ^ keyMask);
        }
        return new String(out);
    }

}
