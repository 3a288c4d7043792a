/*
 * Sends HTTP requests and gathers each outcome into a Payload. postJson serializes a JSON object,
 * inserts a signature from TracebackUtils.signRequest before its final closing brace, gzips texts
 * longer than 256 characters, uploads the bytes and reads the reply, while get sends no body. Both
 * use readResponse for the body, time the exchange with TracebackUtils.elapsedRealtime, disconnect
 * on status 400 or higher, and log and return null on any exception. Method, header and log
 * strings are rebuilt by decode from one shared char table on each call.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class HttpUtils {

    private static char[] encodedStrings = {};
    /**
     * Multiplied by the character index in decode, so each position in a decoded string is masked
     * differently.
     */
    private static long decodeKey = -8425861018134631342L;

    public static Payload postJson(JSONObject jsonObject, String urlPath) {

        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(decode('\u0485', 95, 4).intern());
            urlConnection.setRequestProperty(decode('\ub5ae', 99, 12).intern(), decode('\0', 111, 31).intern());
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Both limits are one minute; a stalled connect or read throws and ends in the catch
            // below, which returns null.
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);

            String jsonStr = jsonObject.toString();

            String sig = TracebackUtils.signRequest(jsonStr);
            // The signature is computed over the unsigned text, then spliced in just before the
            // last '}' so the object is closed again after it.
            String jsonPlusSig = jsonStr.substring(0, jsonStr.lastIndexOf('}')) + decode('\u5bb5', 167, 7).intern() + sig + decode('\0', 174, 2).intern();

            byte[] jsonPlusSigBytes = jsonPlusSig.getBytes(decode('\0', 70, 5).intern());

            // Don't compress small requests.
            boolean shouldCompress = (jsonPlusSig.length() > 256);
            // The threshold counts characters of the signed text, not encoded bytes: a
            // 300-character text is compressed, one of exactly 256 is not. The encoding header
            // must be set here, before connect, because request properties cannot change after the
            // connection opens.
            switch (shouldCompress ? 1 : 0) {
                case 1:
                    urlConnection.setRequestProperty(decode('\u7032', 75, 16).intern(), decode('\0', 91, 4).intern());
                    jsonPlusSigBytes = gzipCompress(jsonPlusSigBytes);
                    break;
            }

            // Timing starts before connect, so the elapsed value covers connecting, uploading and
            // reading the reply.
            long timeBeforeSend = TracebackUtils.elapsedRealtime();
            {
                DataOutputStream wr = null;
                try {
                    urlConnection.connect();
                    wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(jsonPlusSigBytes);
                    wr.flush();
                } finally {
                    if (wr != null) {
                        try { wr.close(); } catch (Exception ignored) {  }
                    }
                }
            }

            // The body is read before the status; for error statuses getInputStream throws,
            // readResponse logs and yields null, yet the code and message are still read below.
            String body = readResponse(urlConnection);

            int responseCode = urlConnection.getResponseCode();
            String responseMessage = urlConnection.getResponseMessage();

            boolean isError = (responseCode >= 400);
            switch (isError ? 1 : 0) {
                case 1:
                    urlConnection.disconnect();
                    break;
            }

            return new Payload(body, responseCode, responseMessage, TracebackUtils.elapsedRealtime()-timeBeforeSend);
        } catch (Exception e) {
            LogUtils.LogError(decode('\ua2c1', 0, 15).intern(), decode('\0', 15, 28).intern() + e.getLocalizedMessage(), e);

            return null;
        }
    }

    public static Payload get(String urlPath) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(decode('\0', 142, 3).intern());

            // No explicit connect or timeouts: getInputStream inside readResponse opens the
            // connection with the default limits.
            long timeBeforeSend = TracebackUtils.elapsedRealtime();
            String body = readResponse(urlConnection);

            int responseCode = urlConnection.getResponseCode();
            String responseMessage = urlConnection.getResponseMessage();

            boolean isError = (responseCode >= 400);
            switch (isError ? 1 : 0) {
                case 1:
                    urlConnection.disconnect();
                    break;
            }

            return new Payload(body, responseCode, responseMessage, TracebackUtils.elapsedRealtime()-timeBeforeSend);
        } catch (Exception e) {
            LogUtils.LogError(decode('\ua2c1', 0, 15).intern(), decode('\0', 43, 27).intern() + e.getLocalizedMessage(), e);
            return null;
        }
    }

    private static String readResponse(HttpURLConnection urlConnection) {
        InputStream inputStream = null;
        BufferedReader in = null;
        String result = null;
        try {
            inputStream = urlConnection.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuffer bufferedResult = new StringBuffer();
            // Lines are rejoined with '\r' between them and the original terminators dropped, so
            // "a\nb\n" becomes "a\rb"; an empty body gives "".
            while ((line = in.readLine()) != null) {
                if (bufferedResult.length() > 0) {
                    bufferedResult.append('\r');
                }
                bufferedResult.append(line);
            }
            result = bufferedResult.toString();
        } catch (Exception e) {
            LogUtils.LogError(decode('\ua2c1', 0, 15).intern(), decode('\0', 145, 22).intern(), e);
        } finally {
            // Each stream is closed on its own, and a failed close is ignored so it cannot replace
            // the result already built.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }

        return result;
    }

    private static byte[] gzipCompress(byte[] original) {
        GZIPOutputStream gzip = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(original);
            gzip.flush();
            // Closing before toByteArray writes the gzip trailer; the second close in finally is
            // then harmless.
            gzip.close();

            return baos.toByteArray();
        } catch (Exception e) {
            // Wrapped as unchecked, so postJson's catch turns a compression failure into a logged
            // null result.
            throw new RuntimeException(e);
        }
        finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A null payload, as returned after any failed request, yields null instead of throwing.
     */
    public static String getBody(Payload payload) { return payload == null ? null : payload.getResponse().getBody(); }

    // Rebuilds a string constant from the encoded table, starting at the given offset.
    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each output char is the table entry at offset plus index, XORed with index times
            // decodeKey and with key, then cut to 16 bits; a call with offset 95 and length 4
            // reads entries 95 through 98.
            chars[index] = (char) (int) (encodedStrings[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }
}
