/*
 * Logs errors through LogUtils and forwards them to an EventReporter that is held only weakly. The
 * public log methods read a caller's line number from the current thread's stack trace at a fixed
 * depth and build a title from a prefix or label plus that line. They then pass everything to
 * report or track, which call the reporter only if it is still reachable. Most steps run inside
 * try blocks that return quietly on any Throwable. Every method also rewrites the shared counters
 * stateA and stateB, and label text comes from decodeString.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class ErrorReporter {

    /**
     * Until setEventReporter runs this is null, so the get() calls in report and logMessage throw
     * inside their try blocks and those methods return without tracking; once the reporter is
     * collected, get() returns null and tracking is skipped the same way.
     */
    private static WeakReference<EventReporter> eventReporterRef;
    /**
     * The two counters are updated in turn: a constant is added to one and the remainder mod 128
     * is stored in the other, so for non-negative sums they stay in 0..127. For example, with
     * stateB at 1, setEventReporter stores (1 + 51) % 128 = 52 in stateA.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * decodeString clones this table on each call, so every decode gets its own copy.
     */
    private static final int[] keyTable = {};

    /**
     * Replaces any earlier registration; passing null leaves a reference whose get() returns null,
     * which turns tracking off.
     */
    public static void setEventReporter(EventReporter eventReporter) {
        eventReporterRef = new WeakReference<>(eventReporter);
        int i = stateB + 51;
        stateA = i % 128;
        if (i % 2 != 0) {
        }
    }

    /**
     * Walks getCause() until it returns null and returns that last throwable, so an exception
     * wrapping an IOException yields the IOException, and a throwable with no cause is returned
     * unchanged; a null argument throws at the first getCause().
     */
    public static Throwable rootCause(Throwable throwable) {
        while (true) {
            switch (throwable.getCause() != null ? 42 : 15) {
                case 42: {
                    int i = stateA + 93;
                    stateB = i % 128;
                    if (i % 2 == 0) {
                    }
                    throwable = throwable.getCause();
                    continue;
                }
                default: {
                    int i2 = stateB + 121;
                    stateA = i2 % 128;
                    switch (i2 % 2 != 0 ? 60 : 79) {
                        case 79:
                            break;
                        default:
                            try {
                                int length = ((Object[]) null).length;
                                break;
                            } catch (Throwable th) {
                                throw th;
                            }
                    }
                    return throwable;
                }
            }
        }
    }

    /**
     * Delegates to logWithLine with trace set to false and drops anything it throws.
     */
    public static void logError(String tag, String message, Throwable throwable, boolean extOnly) {
        int i = 0;
        int i1 = stateB + 3;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
        }
        try {
            logWithLine(tag, message, throwable, extOnly, false);
        } catch (Throwable th) {
            return;
        }
        int i3 = stateA + 93;
        stateB = i3 % 128;
        switch (i3 % 2 == 0 ? 1 : i) {
            case 1:
                try {
                    ((ErrorReporter) null).parentHashCode();
                    break;
                } catch (Throwable th2) {
                    throw th2;
                }
            default:
                break;
        }
    }

    /**
     * Stack frame 4 is counted from the top of the current thread's stack, so the line read
     * depends on how many frames lie between the real caller and this method; calling it directly
     * instead of through logError reads a different frame. A stack shorter than five frames throws
     * inside the try, and the method returns without logging.
     */
    public static void logWithLine(String tag, String message, Throwable throwable, boolean extOnly, boolean trace) {
        int i = 1;
        int i2 = stateB + 107;
        stateA = i2 % 128;
        int i3 = i2 % 2;
        int line;
        l1:
        {
            try {
                line = Thread.currentThread().getStackTrace()[4].getLineNumber();
                // When extOnly is false, the label, line and the message with its throwable are
                // logged, and control jumps straight to report. When it is true, only ExtLogError
                // gets the message; a non-null throwable then falls through to a second LogError
                // below, while a null one skips to report.
                switch (extOnly ? 0 : 1) {
                    case 1:
                        LogUtils.LogError(tag, (decodeString(new int[]{}, 19).intern()) + line);
                        LogUtils.LogError(tag, message, throwable);
                        break l1;
                    default:
                        LogUtils.ExtLogError(tag, message);
                        switch (throwable == null ? 0 : i) {
                            case 1:
                                break;
                            default:
                                break l1;
                        }
                        break;
                }
            } catch (Throwable th) {
                return;
            }
            int i4 = stateA + 51;
            stateB = i4 % 128;
            int i5 = i4 % 2;
            try {
                // The label logged with the throwable depends on the parity of stateA + 51.
                switch (i5 == 0 ? 28 : 45) {
                    case 45:
                        LogUtils.LogError(tag, decodeString(new int[]{}, 8).intern(), throwable);
                        break;
                    default:
                        LogUtils.LogError(tag, decodeString(new int[]{}, 98).intern(), throwable);
                        break;
                }
            } catch (Throwable th) {
                return;
            }
        }
        try {
            // onlyWithData is false here, so report uses the label plus line as the title as given
            // and does not log it again.
            report(tag, message, (decodeString(new int[]{}, 10).intern()) + line, line, throwable, null, false, trace);
        } catch (Throwable th3) {
            return;
        }
        int i6 = stateA + 87;
        stateB = i6 % 128;
        if (i6 % 2 == 0) {
            try {
                ((ErrorReporter) null).parentHashCode();
            } catch (Throwable th4) {
                throw th4;
            }
        }
    }

    /**
     * The frame read depends on the parity of stateB + 53: an even sum reads frame 5, an odd one
     * frame 2. For example, stateB = 1 gives 54, so frame 5 is used. onlyWithData is true, so
     * report logs the title itself.
     */
    public static void logWithData(String tag, String message, String prefix, Throwable throwable, JSONObject data) {
        int i = stateB + 53;
        stateA = i % 128;
        int variant = i % 2 != 0 ? 96 : 20;
        try {
            switch (variant) {
                case 20:
                    report(tag, message, prefix, Thread.currentThread().getStackTrace()[5].getLineNumber(), throwable, data, true, false);
                    break;
                default:
                    report(tag, message, prefix, Thread.currentThread().getStackTrace()[2].getLineNumber(), throwable, data, true, false);
                    break;
            }
        } catch (Throwable th) {
            return;
        }
        int i2 = stateA + 41;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }

    /**
     * An odd stateB + 25 reads frame 3 and sets flowTrace; an even one reads frame 4 without it.
     * For example, stateB = 1 gives 26, so frame 4 is used and flowTrace is false.
     */
    public static void logTraced(String tag, String message, String prefix, Throwable throwable) {
        int i = stateB + 25;
        stateA = i % 128;
        int variant = i % 2 != 0 ? 9 : 13;
        try {
            switch (variant) {
                case 9:
                    report(tag, message, prefix, Thread.currentThread().getStackTrace()[3].getLineNumber(), throwable, null, false, true);
                    break;
                default:
                    report(tag, message, prefix, Thread.currentThread().getStackTrace()[4].getLineNumber(), throwable, null, false, false);
                    break;
            }
        } catch (Throwable th) {
            return;
        }
        int i2 = stateA + 117;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }

    /**
     * With onlyWithData set, the title becomes prefix, separator and line, and it is logged
     * together with the message and throwable. Otherwise the prefix is used unchanged as the title
     * and nothing is logged here, because the callers have already logged it.
     */
    private static void report(String tag, String message, String prefix, int line, Throwable throwable, JSONObject data, boolean onlyWithData, boolean flowTrace) {
        int present = 1;
        String title;
        if (onlyWithData) {
            try {
                title = prefix + (decodeString(new int[]{}, 1).intern()) + line;
                LogUtils.LogError(tag, (decodeString(new int[]{}, 11).intern()) + title + (decodeString(new int[]{}, 13).intern()));
                LogUtils.LogError(tag, message, throwable);
            } catch (Throwable th) {
                return;
            }
            int i = stateB + 63;
            stateA = i % 128;
            if (i % 2 != 0) {
            }
        } else {
            title = prefix;
        }
        EventReporter eventReporter;
        try {
            eventReporter = eventReporterRef.get();
            switch (eventReporter == null ? 0 : present) {
                case 1:
                    break;
                default:
                    return;
            }
        } catch (Throwable th) {
            return;
        }
        int i2 = stateB + 17;
        stateA = i2 % 128;
        if (i2 % 2 != 0) {
        }
        try {
            // Log.getStackTraceString returns an empty string for a null throwable, so events
            // without an exception still carry a trace field. Any exception from trackWithData is
            // ignored.
            eventReporter.trackWithData(tag, message, title, Log.getStackTraceString(throwable), data, flowTrace);
        } catch (Throwable th2) {
        }
    }

    /**
     * The line comes from frame 4, and a short stack returns before anything is logged. A null or
     * empty prefix returns after that without logging or tracking. The payload is appended to the
     * logged message after a separator only when it is non-null, but the reporter always receives
     * the raw payload, which may be null.
     */
    public static void logMessage(String tag, String message, String prefix, String payload) {
        int i = 1;
        int line;
        try {
            line = Thread.currentThread().getStackTrace()[4].getLineNumber();
        } catch (Throwable th) {
            return;
        }
        String title;
        StringBuilder builder;
        String suffix;
        l1:
        {
            try {
                if (TextUtils.isEmpty(prefix)) {
                    return;
                }
                title = prefix + (decodeString(new int[]{}, 1).intern()) + line;
                LogUtils.LogError(tag, (decodeString(new int[]{}, 11).intern()) + title + (decodeString(new int[]{}, 13).intern()));
                builder = new StringBuilder().append(message);
                if (payload != null) {
                    suffix = (decodeString(new int[]{}, 1).intern()) + payload;
                    break l1;
                }
            } catch (Throwable th) {
                return;
            }
            // Reached only when payload is null; both branches give an empty suffix, so the logged
            // text is just the message.
            int i1 = stateA + 65;
            stateB = i1 % 128;
            int i2 = i1 % 2;
            try {
                switch (i2 == 0 ? 22 : 19) {
                    case 19:
                        suffix = "";
                        break;
                    default:
                        suffix = "";
                        break;
                }
            } catch (Throwable th) {
                return;
            }
        }
        EventReporter eventReporter;
        try {
            LogUtils.LogError(tag, builder.append(suffix).toString());
            eventReporter = eventReporterRef.get();
            if (eventReporter == null) {
                return;
            }
        } catch (Throwable th) {
            return;
        }
        int i3 = stateA + 43;
        stateB = i3 % 128;
        int i4 = i3 % 2;
        try {
            switch (i4 != 0 ? 0 : i) {
                case 0:
                    eventReporter.track(tag, message, title, payload);
                    return;
                default:
                    eventReporter.track(tag, message, title, payload);
                    break;
            }
        } catch (Throwable th) {
            return;
        }
        try {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th2) {
            }
            return;
        } catch (Throwable th3) {
            throw th3;
        }
    }

    // Decodes a string by running pairs of packed ints through the block cipher.
    private static String decodeString(int[] codes, int chars) {
        // Takes codes two ints at a time and splits each int into its high and low 16-bit halves,
        // giving four chars per pair. Those chars go through BlockCipher.process with the cloned
        // table and land at output index 2*i3 onward, so four ints fill eight chars. codes must
        // have an even length, and chars must not exceed 2 * codes.length, or the array accesses
        // or new String throw.
        int i = stateA + 9;
        stateB = i % 128;
        if (i % 2 == 0) {
        }
        char[] data = new char[4];
        char[] chArr = new char[codes.length << 1];
        int[] iArr = (int[]) keyTable.clone();
        int i3 = 0;
        while (true) {
            switch (i3 < codes.length ? 0 : 1) {
                case 0: {
                    int i4 = stateA + 27;
                    stateB = i4 % 128;
                    if (i4 % 2 == 0) {
                    }
                    data[0] = (char) (codes[i3] >> 16);
                    data[1] = (char) codes[i3];
                    data[2] = (char) (codes[i3 + 1] >> 16);
                    data[3] = (char) codes[i3 + 1];
                    BlockCipher.process(data, iArr, false);
                    chArr[i3 << 1] = data[0];
                    chArr[(i3 << 1) + 1] = data[1];
                    chArr[(i3 << 1) + 2] = data[2];
                    chArr[(i3 << 1) + 3] = data[3];
                    i3 += 2;
                    continue;
                }
                default:
                    return new String(chArr, 0, chars);
            }
        }
    }

    /**
     * super here is Object, so this returns the identity-based hash code.
     */
    private int parentHashCode() {
        return super.hashCode();
    }
}
