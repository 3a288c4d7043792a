/*
 * Gives the attribution data to the listener and then flags the owner as attributed, which stops
 * RetryTask from asking again. The listener's first argument comes from decodeText, which maps
 * each input code through the alphabet table.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class ReportTask extends SafeRunnable {

    /**
     * Subtracted from every table entry that decodeText reads.
     */
    private static int base = 242;
    private static char[] alphabet = {'\u0165', '\u0159'};
    private static boolean useChars = true;
    private static boolean useBytes = true;

    private AttributionListener2 listener;
    private Map data;
    private SingularAttribution owner;

    ReportTask(SingularAttribution owner, AttributionListener2 attributionListener, Map attributionData)
    {
        this.owner = owner;
        this.listener = attributionListener;
        this.data = attributionData;
    }

    @Override
    public void safeRun() throws Exception
    {
        // The listener runs before the flag is set, so if it throws, attributed stays false and
        // RetryTask still treats the owner as pending.
        listener.onAttribution(decodeText(127, null, null, "").intern(), this.data, null);
        owner.attributed = true;
    }

    // Decodes an obfuscated string through the lookup table.
    private static String decodeText(int offset, String text, int[] codes, String raw) throws UnsupportedEncodingException {
        byte[] bytes = raw != null ? raw.getBytes("ISO-8859-1") : null;
        char[] chars = text != null ? text.toCharArray() : null;
        char[] table = alphabet;
        int shift = base;
        if (useBytes) {
            int length = bytes.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
            }
            return new String(out);
        }
        if (useChars) {
            int length = chars.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[chars[length - 1 - i] - offset] - shift);
            }
            return new String(out);
        }
        int length = codes.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
        }
        return new String(out);
    }
}
