/*
 * Starts polling Adjust for install attribution and reports it to an AttributionListener2 when it
 * appears. start builds a retry runnable and posts an AttributionCheck to the main looper. Both do
 * the same check: deliver through AttributionDelivery and drop the handler and runnable on
 * success, or repost the runnable every five seconds while retryEnabled holds. toFieldMap and
 * getAdid turn the attribution into the listener's arguments.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AttributionFetcher implements AttributionStarter {
    private static short[] shortTable;
    private static byte[] byteTable = {};
    private static int charBase = -245394538;
    private static int lengthBase = 120;
    private static int indexBase = -305683692;
    /**
     * Main-looper handler used for five-second retries; it is set to null once an attribution has
     * been delivered.
     */
    Handler handler;
    /**
     * Assigned by start; AttributionCheck posts this same object, so the retry chain works only
     * after start has run.
     */
    Runnable retryRunnable;
    /**
     * Checked under the class lock before every repost; clearing it ends the polling after the
     * current attempt.
     */
    boolean retryEnabled = true;

    public AttributionFetcher() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    static String getAdid() {
        String adid = null;

        try {
            adid = Adjust.getAdid();
        } catch (Throwable e) {
            // A failure to read the id is logged and swallowed, so callers receive null rather
            // than an exception.
            LogUtils.LogError(decodeString(-121, 245394621, (short) 0, (byte) 0, 305683692).intern(), decodeString(-121, 245394607, (short) 0, (byte) 0, 305683714).intern(), e);
        }

        return adid;
    }

    @Override
    public final void start(final Context context, final AttributionListener2 attributionListener) {
        final AttributionFetcher fetcher = this;
        // The runnable reposts itself through fetcher.retryRunnable, so the chain keeps going
        // until an attribution arrives or retryEnabled is cleared.
        this.retryRunnable = new SafeRunnable() {
            public final void safeRun() {
                try {
                    AdjustAttribution attribution =
                            Adjust.getDefaultInstance().getAttribution();
                    if (attribution != null) {
                        if (attribution != null) {
                            ThreadHelper.runOnMainThread(new AttributionDelivery(fetcher, attributionListener, attribution));
                        }

                        fetcher.handler = null;
                        fetcher.retryRunnable = null;
                    } else {
                        synchronized (AttributionFetcher.class) {
                            if (fetcher.retryEnabled) {
                                fetcher.handler.postDelayed(fetcher.retryRunnable, 5000L);
                            }

                        }
                    }
                } catch (Throwable t) {
                    //ignore for safety
                }

            }
        };
        (new Handler(Looper.getMainLooper())).post(new AttributionCheck(this, attributionListener));
    }

    /**
     * Reads every declared field by reflection and keeps only non-null String values. A non-String
     * field makes the cast throw ClassCastException, and the catch skips that field. For example,
     * fields network="x" and clickTime=null give the map {network=x}.
     */
    static Map<String, String> toFieldMap(Object object) {
        Map<String, String> fieldMap = new HashMap<String, String>();
        Field[] fields = object.getClass().getDeclaredFields();
        int count = fields.length;

        for (int i = 0; i < count; ++i) {
            Field field = fields[i];

            try {
                if (field.get(object) != null) {
                    fieldMap.put(field.getName(), (String) field.get(object));
                }
            } catch (Exception ignored) {
            }
        }

        return fieldMap;
    }

    // Decodes an obfuscated literal from the byte (or short) table as a running sum of deltas.
    private static String decodeString(int len, int offset, short item, byte keyLen, int keyOffset) {
        StringBuilder sb = new StringBuilder();
        // The effective length is lengthBase plus len. A result of -1 means the length is stored
        // in the table itself, at indexBase + keyOffset.
        int count = lengthBase + len;
        // a length of -1 means the real length is stored in the table
        boolean lengthInTable = count == -1;
        if (lengthInTable) {
            if (byteTable != null) {
                count = (byte) (byteTable[indexBase + keyOffset] + lengthBase);
            } else {
                count = (short) (shortTable[indexBase + keyOffset] + lengthBase);
            }
        }
        if (count > 0) {
            // p starts at the last table entry of the run, one slot later when the first slot held
            // the length, and moves backward.
            int p = indexBase + (keyOffset + count - 2) + (lengthInTable ? 1 : 0);
            char c = (char) (charBase + offset);
            sb.append(c);

            for (int i = 1; i < count; ++i) {
                if (byteTable != null) {
                    // Each char after the first is the previous char plus the table entry adjusted
                    // by item and XORed with keyLen, so the table holds differences between
                    // neighbouring chars.
                    c = (char) (((byte) (byteTable[p] + item) ^ keyLen) + c);
                } else {
                    c = (char) (((short) (shortTable[p] + item) ^ keyLen) + c);
                }
                p--;
                sb.append(c);
            }
        }

        return sb.toString();
    }
}
