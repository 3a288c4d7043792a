/*
 * Holds a trace configuration: a list of entry strings, a numeric limit, a list of items, a depth
 * and two boolean flags, each read through a getter and changed through a setter that returns this
 * so calls can be chained. Every accessor also advances the static counters cursorA and cursorB
 * modulo 128 and switches on their parity, so that state is shared by all instances and changes
 * with each call. The static decode helper builds strings by reading an input backwards and
 * mapping each value through charTable; it supplies two of the default entries.
 */
package com.dralatec.traceback.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final public class TraceSettings {
    /**
     * Arrays.asList gives a fixed-size list, so the default entries can be replaced element by
     * element but not grown or shrunk; two elements come from decode and are interned, the third
     * is empty.
     */
    private List<String> entries = Arrays.asList(decode(127, null, null, "").intern(), decode(127, null, null, "").intern(), "");
    private int limit = 7;
    /**
     * Starts as an empty, growable list; setItems swaps in whatever list reference the caller
     * passes.
     */
    private List<String> items = new ArrayList<String>();
    private int depth = 2;
    private boolean enabled = true;
    private boolean active = true;
    /**
     * cursorA and cursorB are static, so every instance advances the same pair of counters; each
     * update keeps them in 0..127 through the modulo 128.
     */
    private static int cursorA;
    private static char[] charTable;
    /**
     * Subtracted from every table lookup in decode to give the final character value.
     */
    private static int shiftKey;
    private static int cursorB;

    /**
     * Both flags are assigned only in the static block, so with useDirect true decode always takes
     * its byte-array path.
     */
    private static boolean useDirect;
    private static boolean useForward;

    static {
        // Runs once when the class loads, before the entries initializer of any instance calls
        // decode.
        cursorA = 0;
        cursorB = 1;
        shiftKey = 138;
        charTable = new char[0];
        useDirect = true;
        useForward = true;
    }

    /**
     * Returns the current entries reference. Trace from the initial state cursorB = 1: cursorA
     * becomes 76, which is even, so the switch gets 1 and takes the default branch; then cursorA
     * becomes 68, again even, and the method returns at case 1.
     */
    public final List<String> getEntries() {
        cursorA = ((cursorB + 75) % 128);
        List<String> _entries = null;
        switch ((cursorB + 75) % 2 != 0 ? (char) 0 : 1) {
            case 0:
                _entries = entries;
                try {
                    ((TraceSettings) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                _entries = entries;
                break;
        }
        cursorA = ((cursorB + 67) % 128);
        switch ((cursorB + 67) % 2 == 0 ? 1 : (char) 0) {
            case 1:
                return _entries;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return _entries;
                } catch (Throwable th2) {
                    throw th2;
                }
        }
    }

    /**
     * Stores the given reference as is, so later changes the caller makes to that list show
     * through getEntries.
     */
    public final TraceSettings setEntries(List<String> _entries) {
        cursorB = ((cursorA + 33) % 128);
        if ((cursorA + 33) % 2 != 0) {
        }
        entries = _entries;
        cursorA = ((cursorB + 41) % 128);
        switch ((cursorB + 41) % 2 != 0 ? '&' : (char) 17) {
            case '&':
                try {
                    int length = ((Object[]) null).length;
                    return this;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return this;
        }
    }

    /**
     * Reading the limit writes only cursorB; the two empty if blocks have no effect on the value
     * returned.
     */
    public final int getLimit() {
        cursorB = ((cursorA + 23) % 128);
        if ((cursorA + 23) % 2 != 0) {
        }
        int _limit = limit;
        cursorB = ((cursorA + 23) % 128);
        if ((cursorA + 23) % 2 != 0) {
        }
        return _limit;
    }

    /**
     * Accepts any int; no range is enforced, so a negative or zero limit is stored unchanged.
     */
    public final TraceSettings setLimit(int _limit) {
        cursorA = ((cursorB + 117) % 128);
        if ((cursorB + 117) % 2 != 0) {
        }
        limit = _limit;
        cursorA = ((cursorB + 101) % 128);
        switch ((cursorB + 101) % 2 != 0 ? (char) 86 : '_') {
            case '_':
                return this;
            default:
                try {
                    ((TraceSettings) null).superHashCode();
                    return this;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * When cursorB + 9 is odd the switch gets 1, not '\r', and leaves through the default branch
     * rather than the plain return of items.
     */
    public final List<String> getItems() {
        List<String> _items = null;
        cursorA = ((cursorB + 9) % 128);
        switch ((cursorB + 9) % 2 != 0 ? 1 : '\r') {
            case '\r':
                return items;
            default:
                try {
                    _items = items;
                    int i = 59 / 0;
                    return _items;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Like setEntries, keeps the caller's list reference rather than a copy of its contents.
     */
    public final TraceSettings setItems(List<String> _items) {
        cursorA = ((cursorB + 53) % 128);
        if ((cursorB + 53) % 2 != 0) {
        }
        items = _items;
        cursorB = ((cursorA + 53) % 128);
        if ((cursorA + 53) % 2 != 0) {
        }
        return this;
    }

    /**
     * Returns the depth read before the counters move, so the value does not depend on which
     * switch branch runs.
     */
    public final int getDepth() {
        cursorA = ((cursorB + 49) % 128);
        if ((cursorB + 49) % 2 != 0) {
        }
        int _depth = this.depth;
        cursorB = ((cursorA + 35) % 128);
        switch ((cursorA + 35) % 2 == 0 ? (char) 1 : 0) {
            case 1:
                try {
                    int length = ((Object[]) null).length;
                    return _depth;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return _depth;
        }
    }

    /**
     * Both branches assign the depth before anything else, so the new value is stored whichever
     * parity cursorA + 41 has.
     */
    public final TraceSettings setDepth(int _depth) {
        cursorB = ((cursorA + 41) % 128);
        switch ((cursorA + 41) % 2 == 0 ? '?' : 23) {
            case 23:
                this.depth = _depth;
                return this;
            default:
                this.depth = _depth;
                try {
                    ((TraceSettings) null).superHashCode();
                    return this;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * The flag is copied into a local first; the parity switch afterwards decides only the exit
     * route.
     */
    public final boolean isEnabled() {
        cursorB = ((cursorA + 37) % 128);
        if ((cursorA + 37) % 2 == 0) {
        }
        boolean _enabled = enabled;
        cursorB = ((cursorA + 31) % 128);
        switch ((cursorA + 31) % 2 == 0 ? '^' : ':') {
            case ':':
                return _enabled;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return _enabled;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Stores the flag unconditionally; the cursor updates on either side do not affect the
     * assignment.
     */
    public final TraceSettings setEnabled(boolean _enabled) {
        cursorB = ((cursorA + 109) % 128);
        if ((cursorA + 109) % 2 == 0) {
        }
        enabled = _enabled;
        cursorB = ((cursorA + 1) % 128);
        if ((cursorA + 1) % 2 == 0) {
        }
        return this;
    }

    /**
     * Reads active between two counter updates, leaving cursorA and cursorB both changed when it
     * returns.
     */
    public final boolean isActive() {
        cursorA = ((cursorB + 39) % 128);
        if ((cursorB + 39) % 2 != 0) {
        }
        boolean _active = active;
        cursorB = ((cursorA + 35) % 128);
        if ((cursorA + 35) % 2 == 0) {
        }
        return _active;
    }

    /**
     * Assigns active in each branch before any further step, then advances cursorA once more
     * before returning this.
     */
    public final TraceSettings setActive(boolean _active) {
        cursorA = ((cursorB + 75) % 128);
        switch ((cursorB + 75) % 2 != 0 ? 'Q' : '\u0019') {
            case '\u0019':
                this.active = _active;
                break;
            default:
                this.active = _active;
                try {
                    int i = 33 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        cursorA = ((cursorB + 61) % 128);
        if ((cursorB + 61) % 2 != 0) {
        }
        return this;
    }

    /**
     * Builds a string in reverse order: output position i comes from input position length - 1 -
     * i, each value shifted by the int argument, looked up in charTable and reduced by shiftKey.
     * For a three-element input, output 0 is built from input 2 and output 2 from input 0.
     */
    private static String decode(int _enabled, String entries, int[] limit, String source) {
        try {
            int i4 = 0;
            byte[] bArray = null;
            if (source != null) {
                bArray = source.getBytes("");
            }
            char[] cArray = null;
            if (entries != null) {
                cArray = entries.toCharArray();
            }
            String str = null;
            char[] cArray2 = charTable;
            int i = shiftKey;
            // A true useDirect yields ';', which no case matches, so control goes to the default
            // byte-array branch.
            switch (!useDirect ? (char) 22 : ';') {
                case 22:
                    // With useDirect false, useForward selects the chars of the String argument;
                    // otherwise the int array argument is used.
                    if (useForward) {
                        int length = cArray.length;
                        char[] cArray3 = new char[length];
                        int i7 = 0;
                        while (true) {
                            switch (i7 < length ? 'J' : 'K') {
                                case 'J':
                                    cursorA = ((cursorB + 105) % 128);
                                    switch ((cursorB + 105) % 2 != 0 ? (char) 0 : 1) {
                                        case 0:
                                            cArray3[i7] = (char) (cArray2[cArray[(length >> 0) + i7] >>> _enabled] >> i);
                                            i7 += 5;
                                            continue;
                                        default:
                                            // Same reverse-and-map rule: index length - 1 - i7,
                                            // minus the offset, looked up in the table, minus
                                            // shiftKey.
                                            cArray3[i7] = (char) (cArray2[cArray[(length - 1) - i7] - _enabled] - i);
                                            i7++;
                                            continue;
                                    }
                                default:
                                    str = new String(cArray3);
                                    return str;
                            }
                        }
                    }
                    int length2 = limit.length;
                    char[] cArray4 = new char[length2];
                    cursorB = ((cursorA + 85) % 128);
                    int i2;
                    switch ((cursorA + 85) % 2 == 0 ? '=' : '\\') {
                        case '\\':
                            i2 = 0;
                            break;
                        default:
                            i2 = 0;
                            break;
                    }
                    // i2 starts at 0 in both switch arms, so the loop covers every array element
                    // once.
                    for (; i2 < length2; i2++) {
                        cursorB = ((cursorA + 123) % 128);
                        if ((cursorA + 123) % 2 == 0) {
                        }
                        cArray4[i2] = (char) (cArray2[limit[(length2 - 1) - i2] - _enabled] - i);
                    }
                    str = new String(cArray4);
                    cursorB = ((cursorA + 83) % 128);
                    if ((cursorA + 83) % 2 == 0) {
                    }
                    return str;
                default:
                    // Each byte is added to the offset argument, not subtracted; with offset 127 a
                    // byte value of 5 selects charTable[132] before shiftKey is subtracted.
                    int length3 = bArray.length;
                    char[] cArray5 = new char[length3];
                    for (; i4 < length3; i4++) {
                        cArray5[i4] = (char) (cArray2[bArray[(length3 - 1) - i4] + _enabled] - i);
                    }
                    str = new String(cArray5);
                    return str;
            }
        } catch (Throwable th) {
            // Any failure, checked or not, leaves through rethrow; the throw keyword here only
            // satisfies the compiler, since rethrow never returns normally.
            throw rethrow(th);
        }
    }

    /**
     * The unchecked cast to the inferred type T lets a checked exception be thrown without a
     * throws clause on callers such as decode.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * TraceSettings does not override hashCode, so this returns the same identity-based value as
     * calling hashCode on the instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
