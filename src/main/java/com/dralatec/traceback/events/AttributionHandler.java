/*
 * Receives Singular's attribution callback and hands the data, turned into a string map, to a
 * ReportTask run on the main thread. The task gets this handler's owner and listener so it can
 * mark the owner attributed. Any failure while converting or posting is logged through
 * ErrorReporter instead of reaching the Singular SDK.
 */
package com.dralatec.traceback.events;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

final class AttributionHandler
        implements AttributionDataHandler{

    private AttributionListener2 listener;
    private SingularAttribution owner;

    AttributionHandler(SingularAttribution owner, AttributionListener2 listener){
        this.owner  = owner;
        this.listener = listener;
    }

    /*
	Receives the Singular attribution data and reports it on the main thread
	*/
    public void handle(JSONObject attributionData) {
        try {
            ThreadHelper.runOnMainThread(new ReportTask(this.owner, this.listener
                    , JsonUtils.toStringMap(attributionData)));
        }
        catch (Throwable error)
        {
            ErrorReporter.logError(decodeText("").intern(), decodeText("").intern(), error, false);
        }
    }

    /**
     * Chars are decrypted two at a time with fixed key chars. The first decrypted char holds the
     * length of the text that follows it, so the input must have an even length.
     */
    private static String decodeText(java.lang.String raw) {
        char[] data = raw != null ? raw.toCharArray() : null;
        char[] chars = new char[data.length];
        char[] temp = new char[2];
        for (int i = 0; i < data.length; i += 2) {
            temp[0] = data[i];
            temp[1] = data[i + 1];
            BigCipher.decrypt(temp, '\u6195', '\u5fe0', '\ucd04', '\u7e87');
            chars[i] = temp[0];
            chars[i + 1] = temp[1];
        }
        int len = chars[0];
        return new String(chars, 1, len);
    }
}
