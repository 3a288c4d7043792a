/*
 * Filters event strings, packs them into a JSON object under one key and passes it to
 * EventTracker.logEvent under a decoded event name. sendEntries drops entries over 50 characters
 * before sending, while sendIfNotEmpty sends any non-empty list it gets. Both build the object
 * with buildPayload and send any exception to ErrorReporter.logError together with the list. Every
 * literal string here, including event names, keys and log texts, comes from decipher, which reads
 * the shared static keyChar and alphabet.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packs event entries into a JSON payload and hands it to an {@link EventTracker}.
 */
public final class BatchUploader {
    /**
     * Passed to every CharMath call in decipher as the grid argument k.
     */
    private static char keyChar = (char)6;
    /**
     * Lookup table that decipher indexes with the positions CharMath.cellIndex returns.
     */
    private static char[] alphabet = {};
    public static void sendEntries(List<String> entries, final EventTracker tracker) {
        // A null list throws inside this try, so the error is reported rather than propagated.
        try {
            List<String> validEntries = new ArrayList<String>();
            // entries longer than 50 characters are logged and skipped
            for (String evt : entries) {
                if (evt.length() > 50) {
                    LogUtils.ExtLogError(decipher("", 23, (byte)46).intern(), decipher("", 17, (byte)121).intern() + evt + decipher("", 38, (byte)54).intern());
                } else {
                    validEntries.add(evt);
                }
            }

            String eventName = decipher("", 8, (byte)124).intern();
            // Nothing is logged when the list was empty or every entry was skipped.
            if (validEntries.size() > 0) {
                tracker.logEvent(eventName, buildPayload(validEntries));
            }
        } catch (Exception e) {
            ErrorReporter.logError(decipher("", 23, (byte)46).intern(), decipher("", 18, (byte)19).intern() + entries, e, true);
        }
    }

    public static void sendIfNotEmpty(List<String> entries, final EventTracker tracker) {
        try {
            String eventName = decipher("", 11, (byte)79).intern();
            // Unlike sendEntries, no length filter is applied here.
            if (entries != null && entries.size() > 0) {
                tracker.logEvent(eventName, buildPayload(entries));
            }
        } catch (Exception e) {
            ErrorReporter.logError(decipher("", 23, (byte)46).intern(), decipher("", 20, (byte)43).intern() + entries, e, true);
        }
    }

    private static JSONObject buildPayload(List<String> events) {
        JSONObject obj = new JSONObject();
        // A null or empty list yields an empty JSONObject with no array key.
        if (events != null && events.size() != 0) {
            JSONArray posted = new JSONArray();
            for (String evt : events) {
                posted.put(evt);
            }
            try {
                obj.put(decipher("", 4, (byte)39).intern(), posted);
            } catch (JSONException jsonErr) {
                LogUtils.ExtLogError(decipher("", 23, (byte)46).intern(), decipher("", 19, (byte)92).intern() + jsonErr.getLocalizedMessage());
            }
        }
        return obj;
    }
    /**
     * Builds a string of exactly cl characters from text. Characters that are unpaired or
     * identical to their partner are shifted down by d, and the other pairs are mapped through the
     * keyChar grid and alphabet.
     */
    private static String decipher(String text, int cl, byte d) {
        char[] c = text == null ? null : text.toCharArray();
        char[] table = alphabet;
        char k = keyChar;
        char[] b = new char[cl];
        // with an odd length the last character is only shifted by d
        if (cl % 2 != 0) {
            // The index b[--cl] is evaluated before the right side, so cl=5 writes and reads
            // position 4 and leaves 4 characters for the pair loop.
            b[--cl] = (char)(c[cl] - d);
        }
        // the other characters are decoded in pairs on a grid of size k
        for (int i = 0; i < cl; i += 2) {
            char c1 = c[i  ]; char c2 = c[i+1];
            if(c1 != c2) {
                int idx1 = CharMath.columnOf(c1, k); int row1 = CharMath.rowOf(c1, k);
                int idx2 = CharMath.columnOf(c2, k); int row2 = CharMath.rowOf(c2, k);
                // Same row: each character moves to the next column in that row.
                if(row1 == row2) {
                    int next1 = CharMath.next(idx1, k);
                    int next2 = CharMath.next(idx2, k);
                    int first = CharMath.cellIndex(next1, row1, k);
                    int second = CharMath.cellIndex(next2, row2, k);
                    b[i  ] = table[first];
                    b[i+1] = table[second];
                } else if(idx1 == idx2) {
                    int next1 = CharMath.next(row1, k);
                    int next2 = CharMath.next(row2, k);
                    int first = CharMath.cellIndex(idx1, next1, k);
                    int second = CharMath.cellIndex(idx2, next2, k);
                    b[i  ] = table[first];
                    b[i+1] = table[second];
                } else {
                    // Otherwise each keeps its own column and takes the other character's row.
                    int first = CharMath.cellIndex(idx1, row2, k);
                    int second = CharMath.cellIndex(idx2, row1, k);
                    b[i  ] = table[first];
                    b[i+1] = table[second];
                }
            } else {
                // An identical pair skips the grid and is shifted by d, like an odd last
                // character.
                b[i  ] = (char)(c1 - d);
                b[i+1] = (char)(c2 - d);
            }
        }
        return new String(b);
    }
}
