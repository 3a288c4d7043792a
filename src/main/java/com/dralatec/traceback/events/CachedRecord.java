package com.dralatec.traceback.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a {@link JsonMessage} and exposes its JSON payload.
 * @see JsonUtils#truncateStrings(JSONObject, int)
 */
public final class CachedRecord implements Comparable {

    private static char cipherKey = '\u0004';
    private static char[] cipherAlphabet = {};
    // Holds the actual data.
    private JsonMessage record;


    /**
     * Constructor.
     * @param record The {@link JsonMessage} to cache.
     */
    public CachedRecord(JsonMessage record) {
        this.record = record;
    }

    /**
     * Retrieves the underlying {@link JSONObject} for this.
     * @return The underlying {@link JSONObject}.
     */
    public final synchronized JSONObject getJson() {
        return record.getPayload();
    }

    /**
     * Truncates the strings in this class's {@link JsonMessage} record to a certain size.
     * @see JsonUtils#truncateStrings(JSONObject, int)
     * @param depth The depth to which the strings should be truncated.
     */
    public final synchronized void setFlags(int depth) {
        if (null != record.getPayload()) {
            JsonUtils.truncateStrings(record.getPayload(), depth);
        }
    }

    /**
     * Getter for the {@link JsonMessage} record.
     * @return The underlying {@link JsonMessage} record.
     */
    public final JsonMessage getRecord() {
        return record;
    }

    /**
     * Getter for this record's name.
     * @return The name of this record.
     */
    public final String getName() {
        return getJson().optString(decode(4, "", (byte) 120).intern());
    }

    /**
     * Getter for this record's label.
     *
     * @return The label of this record. Null if not set.
     */
    public final String getLabel() {
        return getJson().optString(decode(3, "", (byte) 9).intern(), null);
    }

    /**
     * Setter for this record's label.
     *
     * @param label The label to set.
     */
    public final void setLabel(String label) {
        try {
            getJson().put(decode(3, "", (byte) 9).intern(), label);
        } catch (JSONException ignored) {}
    }

    @Override
    public final String toString() {
        return getJson().toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        CachedRecord that = (CachedRecord) o;

        return record.getRecordId().equals(that.record.getRecordId());
    }

    @Override
    public final int hashCode() {
        return record.getRecordId().hashCode();
    }

    @Override
    public final int compareTo(Object other) {
        CachedRecord otherRecord = (CachedRecord) other;

        long selfPrimaryKey = CachedRecord.this.getJson().optLong(decode(2, "", (byte) 66).intern());
        long otherPrimaryKey = otherRecord.getJson().optLong(decode(2, "", (byte) 66).intern());

        if (selfPrimaryKey < otherPrimaryKey) {
            return -1;
        } else if (selfPrimaryKey == otherPrimaryKey) {
            long selfSecondaryKey = CachedRecord.this.getJson().optInt(decode(2, "", (byte) 77).intern());
            long otherSecondaryKey = otherRecord.getJson().optInt(decode(2, "", (byte) 77).intern());

            if (selfSecondaryKey < otherSecondaryKey) {
                return -1;
            } else if (selfSecondaryKey == otherSecondaryKey) {
                return 0;
            }
        }

        return 1;
    }

    /** The key of the record's name */
    static String nameKey() {
        return decode(4, "", (byte) 120).intern();
    }

    /** The key of the record's label, the session it was made in */
    static String labelKey() {
        return decode(3, "", (byte) 9).intern();
    }

    private static String decode(int i, final String str, final byte b) {
        char[] c = null == str ? null : str.toCharArray();
        char[] xc = cipherAlphabet;
        final char xx = cipherKey;
        final char[] result = new char[i];

        // An odd trailing character is only shifted back by the offset.
        if (i % 2 != 0) {
            i--;
            result[i] = (char) (c[i] - b);
        }

        if (i > 1) {
            for (int x = 0; x < i; x += 2) {
                char xc1 = c[x];
                char xc2 = c[x + 1];

                if (xc1 == xc2) {
                    result[x] = (char) (xc1 - b);
                    result[x + 1] = (char) (xc2 - b);
                } else {
                    int xc1x = CharGrid.columnOf(xc1, xx);
                    int xc2y = CharGrid.rowOf(xc1, xx);
                    int xc3x = CharGrid.columnOf(xc2, xx);
                    int xc4y = CharGrid.rowOf(xc2, xx);

                    if (xc2y == xc4y) {
                        int shifted1 = CharGrid.quotientOf(xc1x, xx);
                        int shifted2 = CharGrid.quotientOf(xc3x, xx);
                        result[x] = xc[CharGrid.combine(shifted1, xc2y, xx)];
                        result[x + 1] = xc[CharGrid.combine(shifted2, xc4y, xx)];
                    } else if (xc1x == xc3x) {
                        int shifted1 = CharGrid.quotientOf(xc2y, xx);
                        int shifted2 = CharGrid.quotientOf(xc4y, xx);
                        result[x] = xc[CharGrid.combine(xc1x, shifted1, xx)];
                        result[x + 1] = xc[CharGrid.combine(xc3x, shifted2, xx)];
                    } else {
                        result[x] = xc[CharGrid.combine(xc1x, xc4y, xx)];
                        result[x + 1] = xc[CharGrid.combine(xc3x, xc2y, xx)];
                    }
                }
            }
        }

        return new String(result);
    }
}
