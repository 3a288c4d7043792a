package com.dralatec.traceback.events;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dralatec.keeva.Base64;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TracebackUtils {

    private static final String emptyString;

    private static final int DIALOG_STRING_KEY = 73;

    /**
     * Executes the given task in a <code>ThreadPoolExecutor</code> if the SDK version is
     * 11 from HONEYCOMB and above. Otherwise, it would just run the task in serial.
     *
     * @param task the task to be executed
     * @param args task's arguments
     */
    @TargetApi(3)
    public static void executeTask(android.os.AsyncTask<Object, Object, Object> task,
                                   Object... args) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, args);
        } else {
            task.execute(args);
        }
    }

    /**
     * Returns the query param in a given URL. A fixed part of the URL is replaced before it
     * is parsed.
     *
     * @param url url to extract the param from
     * @param param query param to be returned
     * @return the value of the param from the query string, or null if it is missing or the
     * url can't be parsed
     */
    public static String getQueryParam(String url, String param) {
        try {
            final String sanitizedUrl = url.replace(lookupString('\0', 0, 5).intern(),
                                                    lookupString('\0', 5, 1).intern());
            final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(sanitizedUrl);

            if (sanitizer.hasParameter(param)) {
                return sanitizer.getValue(param);
            }
        } catch (Exception e) {
            // Nothing to do...
        }

        return null;
    }

    /**
     * Splits a given string by some delimiter. The initial element (0) is dropped; every other
     * element is cut at the first occurrence of a fixed separator and returned with the
     * delimiter as a prefix.
     *
     * @param input the input to be splitted.
     * @param delimiter delimiter to split the input.
     * @return a list with the splitted input.
     */
    public static List<String> splitWithDelimiter(String input, String delimiter) {
        List<String> output = new ArrayList<>();

        try {
            String[] splitUrl = input.split(delimiter);
            for (int i = 1; i < splitUrl.length; i++) {
                String[] tmp = splitUrl[i].split(lookupString('\u27b5', 6, 5).intern()); // ensure we just have 1
                output.add(delimiter + tmp[0]);
            }
        } catch (Exception e) {
            ErrorReporter.logError(
                    lookupString('\uddb5', 11, 21).intern(),
                    lookupString('\0', 32, 14).intern() + delimiter + lookupString('\0', 46, 15).intern(),
                    e,
                    false);
        }

        return output;
    }

    private static String decodeNestedParams(String url) {
        // Looks through the values after a fixed marker for a nested url and resolves it
        // recursively.
        if (url.contains(lookupString('\0', 61, 1).intern())) {
            try {
                String query = url.substring(url.indexOf(lookupString('\0', 61, 1).intern()) + 1);
                String[] params = query.split(lookupString('\0', 5, 1).intern());
                for (String param : params) {
                    String[] keyValue = param.split(lookupString('\u01a1', 62, 1).intern());
                    if (keyValue.length > 1) {
                        String value = URLDecoder.decode(keyValue[1], lookupString('\u5da2', 63, 5).intern());
                        if (value.startsWith(lookupString('\0', 68, 7).intern()) ||
                                value.startsWith(lookupString('\ud9c7', 75, 8).intern())) {
                            return decodeNestedParams(value);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter.logError(
                        lookupString('\uddb5', 11, 21).intern(),
                        lookupString('\0', 83, 29).intern() + url,
                        e,
                        false);
            }
        }
        return url;
    }

    /**
     * Compares two versions. Parts matching a fixed pattern are stripped before comparing.
     *
     * @param version1 first version to compare.
     * @param version2 second version to compare.
     * @return `-1` if `version1` is lower than `version2`,
     *          `0` if `version1` is equal to `version2`,
     *          `1` if `version1` is greater than `version2`.
     */
    public static int compareVersions(String version1, String version2) {
        version1 = version1.replaceAll(lookupString('\ud21f', 112, 7).intern(), "");
        version2 = version2.replaceAll(lookupString('\ud21f', 112, 7).intern(), "");
        String[] s1 = version1.split(lookupString('\u6ace', 119, 2).intern());
        String[] s2 = version2.split(lookupString('\u6ace', 119, 2).intern());
        for (int i = 0; (i < s1.length) && (i < s2.length); i++) {
            if (!(s1[i].equals(s2[i]))) {
                // lower or greater
                return Integer.signum(Integer.valueOf(s1[i]).compareTo(Integer.valueOf(s2[i])));
            }
        }

        // lower or greater or equals
        return Integer.signum(s1.length - s2.length);
    }

    /**
     * Returns the current time from {@link java.util.Calendar}.
     *
     * @return The time in milliseconds.
     */
    public static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns milliseconds since boot, including time spent in sleep.
     *
     * @return elapsed milliseconds since boot.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Removes all the sensitive values, and two more excluded keys, from a given JSONObject.
     * @param value JSONObject to strip sensitive keys from.
     */
    public static void stripSensitiveKeys(JSONObject value) {
        List<String> keysToRemove = getSensitiveKeys();

        keysToRemove.add(EventKeys.EXCLUDED_KEY_1);
        keysToRemove.add(EventKeys.EXCLUDED_KEY_2);

        for (String key : keysToRemove) {
            value.remove(key);
        }
    }

    /**
     * Creates a new JSONObject holding only the sensitive keys, and two more excluded keys,
     * of the input JSONObject.
     *
     * @param value JSONObject instance to copy the values from.
     * @return a new JSONObject with just those keys.
     */
    public static JSONObject copyExcludingKeys(JSONObject value) {
        List<String> keysToFilter = getSensitiveKeys();
        keysToFilter.add(EventKeys.EXCLUDED_KEY_1);
        keysToFilter.add(EventKeys.EXCLUDED_KEY_2);

        JSONObject result = new JSONObject();
        for (String key : keysToFilter) {
            try {
                result.put(key, value.opt(key));
            } catch (JSONException e) {
                // this can never happen...
            }
        }

        return result;
    }

    /**
     * Tells if there's any value for the JSONObject passed as a param.
     *
     * @param queryParams JSONObject instance to check data.
     * @return true if it has a value among the sensitives keys, false otherwise.
     */
    public static boolean hasAnyValue(JSONObject queryParams) {
        List<String> keys = TracebackUtils.getSensitiveKeys();

        for (String key : keys) {
            if (!TextUtils.isEmpty(queryParams.optString(key))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Helper method that creates a list with all the sensitive keys defined in {@link EventKeys}.
     *
     * @return a List with all the sensitive keys.
     */
    private static List<String> getSensitiveKeys() {
        List<String> keysToRemove = new ArrayList<>();
        keysToRemove.add(EventKeys.SENSITIVE_KEY_1);
        keysToRemove.add(EventKeys.SENSITIVE_KEY_2);
        keysToRemove.add(EventKeys.SENSITIVE_KEY_3);
        keysToRemove.add(EventKeys.SENSITIVE_KEY_4);
        keysToRemove.add(EventKeys.SENSITIVE_KEY_5);
        keysToRemove.add(EventKeys.SENSITIVE_KEY_6);
        keysToRemove.add(EventKeys.SENSITIVE_KEY_7);

        return keysToRemove;
    }

    public static SharedPreferences getTracebackPrefs(Context context) {
        return context.getSharedPreferences(lookupString('\0', 121, 16).intern(), Context.MODE_PRIVATE);
    }

    public static String signRequest(String payload) {
        int[] keyIndexes = {};
        char[] keyChars = {};

        lookupString('\ub0d9', 137, 6).intern();
        // These scans only read the key characters; the looked-up strings are not used.
        for (int i = 0; i < 21; i++) {
            if (keyChars[i] % 2 == 0) {
                lookupString('\ubcdf', 143, 7).intern();
                break;
            }
        }
        String keyCharsString = new String(keyChars);
        for (int i = 0; i < 21; i++) {
            if (keyChars[i] % 3 == 0) {
                lookupString('\0', 150, 7).intern();
                break;
            }
        }

        String keyMaterial = KeyProvider.getKeyMaterial();
        String firstSource = new String(new char[]{}) + keyCharsString;
        String secondSource = emptyString + keyMaterial;

        // The secret is assembled from slices of both sources.
        StringBuilder sb = new StringBuilder();

        sb.append(firstSource.substring(keyIndexes[keyIndexes[3]], keyIndexes[keyIndexes[3]] + keyIndexes[2]))
                .append(firstSource.substring(keyIndexes[keyIndexes[14]],
                        keyIndexes[keyIndexes[14]] + keyIndexes[keyIndexes[16]]))
                .append(firstSource.substring(keyIndexes[5] + keyIndexes[keyIndexes[17]],
                        keyIndexes[5] + keyIndexes[keyIndexes[17]] + 4))
                .append(firstSource.substring(keyIndexes[keyIndexes[13]], keyIndexes[keyIndexes[13]] + keyIndexes[2]))
                .append(firstSource.substring(keyIndexes[keyIndexes[4]], keyIndexes[keyIndexes[4]] + keyIndexes[10]))
                .append(lookupString('\ueec3', 157, 1).intern());

        int secondStart = keyIndexes[7] - (keyIndexes[5] + keyIndexes[keyIndexes[17]]);
        sb.append(secondSource.substring(secondStart, secondStart + keyIndexes[2] - keyIndexes[1]))
                .append(secondSource.substring(keyIndexes[keyIndexes[7] - 2],
                        keyIndexes[keyIndexes[7] - 2] + keyIndexes[6] - keyIndexes[5]))
                .append(secondSource.substring(keyIndexes[keyIndexes[7] - 2] << 1,
                        (keyIndexes[keyIndexes[7] - 2] << 1) + keyIndexes[16] - keyIndexes[13]))
                .append(secondSource.substring(keyIndexes[12] - (keyIndexes[7] - 2),
                        keyIndexes[12] - (keyIndexes[7] - 2) + 1))
                .append(secondSource.substring(keyIndexes[12] - (keyIndexes[7] - keyIndexes[6] / 2) - 2,
                        keyIndexes[12] - (keyIndexes[7] - keyIndexes[6] / 2) - 2 + keyIndexes[2]));

        String macSecret = sb.toString();

        String encodedPayload = null;
        try {
            String algorithm = new String(new char[]{});
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec secretKey = new SecretKeySpec(
                    macSecret.getBytes(lookupString('\u5da2', 63, 5).intern()),
                    mac.getAlgorithm());
            mac.init(secretKey);
            String payloadCleaned = payload.replaceAll(lookupString('\0', 158, 1).intern(), "")
                    .replaceAll(lookupString('\0', 159, 1).intern(), "");
            encodedPayload = Base64.encode(mac.doFinal(payloadCleaned.
                    getBytes(lookupString('\u5da2', 63, 5).intern())));
        } catch (Exception e) {
            LogUtils.LogError(lookupString('\uddb5', 11, 21).intern(),
                    lookupString('\u7476', 160, 7).intern() + e.getLocalizedMessage());
        }

        return encodedPayload;
    }

    public static String decryptPayload(String payloadEncoded, String key, String IV, String salt) {
        // strip the IV from the beginning of the decoded string
        byte[] ivEncryptedPayload = android.util.Base64.decode(payloadEncoded.getBytes(), android.util.Base64.DEFAULT);
        byte[] encryptedPayload = Arrays.copyOfRange(ivEncryptedPayload, 16,
                                                     ivEncryptedPayload.length);

        CipherInputStream cis = null;
        StringBuilder sb = new StringBuilder();
        try {
            byte[] initialisationvector = TracebackUtils.hexToBytes(IV);
            byte[] saltHex = TracebackUtils.hexToBytes(salt);

            Cipher c = Cipher.getInstance(lookupString('\0', 167, 20).intern());
            PBEKeySpec mySpec = new PBEKeySpec(key.toCharArray(), saltHex, 1, 256);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(lookupString('\u687a', 187, 34).intern(),
                                                                lookupString('\0', 221, 2).intern());
            SecretKey sk = skf.generateSecret(mySpec);
            IvParameterSpec iv = new IvParameterSpec(initialisationvector, 0, c.getBlockSize());
            c.init(Cipher.DECRYPT_MODE, sk, iv);

            // create a cipherinputstream with the decode/decrypted text
            cis = new CipherInputStream(new ByteArrayInputStream(encryptedPayload), c);

            byte[] b = new byte[8192];
            int i = cis.read(b);
            while (i >= 0) {
                sb.append(new String(b, 0, i, lookupString('\u5da2', 63, 5).intern()));
                i = cis.read(b);
            }

        } catch (Exception e) {
            ErrorReporter.logError(lookupString('\uddb5', 11, 21).intern(),
                    lookupString('\0', 223, 23).intern(), e, false);
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException ignored) {
                }
            }
        }

        return sb.toString();
    }

    /**
     * Converts a string containing the hexadecimal representation of a byte sequence to
     * a byte array containing those bytes.
     *
     * @param s String containing the hexadecimal representation.
     *
     * @return A byte array containing the translated bytes of the given String.
     */
    private static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**************************** URL PATTERN EXTRACTION METHODS ****************************/

    /**
     * Extracts id from the given url.
     * @param url url to extract the id from.
     * @return the url id.
     */
    public static String extractIdFromUrl(String url) {
        String urlId = null;

        if (url == null) {
            return urlId;
        }

        String decodedUrl = fullyUrlDecode(url);

        String[] regexs = new String[]{
                lookupString('\ub2d4', 246, 67).intern(),
                lookupString('\ud02c', 313, 34).intern(),
                lookupString('\0', 347, 32).intern(),
                lookupString('\0', 379, 36).intern(),
                lookupString('\u2a7a', 415, 43).intern(),
                lookupString('\uac7c', 458, 49).intern()
        };

        for (int i = 0; i < regexs.length; i++) {
            Pattern pattern = Pattern.compile(regexs[i]);
            Matcher matcher = pattern.matcher(decodedUrl);
            if (matcher.matches()) {
                urlId = matcher.group(1);
                break;
            }
        }

        return urlId;
    }

    /**
     * Extracts group from the given url.
     * @param url url to extract the group from.
     * @return the url group.
     */
    public static String extractGroup(String url) {
        String plainUrl = null;

        if (url == null) {
            return plainUrl;
        }

        String decodedUrl = fullyUrlDecode(url);

        Pattern pattern = Pattern.compile(lookupString('\0', 507, 38).intern());
        Matcher matcher = pattern.matcher(decodedUrl);

        if (matcher.matches()) {
            plainUrl = matcher.group(1);
        }

        return plainUrl;
    }

    /**
     * Returns the host from the given URL.
     *
     * @param url URL to get the host from.
     * @return A string containing the host from the given parameter or **null** if it
     * wasn't possible to determine it.
     */
    public static String getHost2(String url) {
        String host = null;

        url = decodeNestedParams(url);

        try {
            URI uri = new URI(url);
            host = uri.getHost();
        } catch (URISyntaxException e) {
            try {
                if (url.contains(lookupString('\0', 5, 1).intern())) {
                    String trimmedUrl = url.substring(0, url.indexOf(lookupString('\0', 5, 1).intern()));
                    URI uri = new URI(trimmedUrl);
                    host = uri.getHost();
                } else if (url.contains(lookupString('\0', 61, 1).intern())) {
                    String trimmedUrl = url.substring(0, url.indexOf(lookupString('\0', 61, 1).intern()));
                    URI uri = new URI(trimmedUrl);
                    host = uri.getHost();
                }
            } catch (URISyntaxException e2) {
                LogUtils.LogError(lookupString('\uddb5', 11, 21).intern(),
                        lookupString('\0', 545, 29).intern() + url, e2);
            }
        }

        return host;
    }

    /**
     * Fully decodes the url passed as a param.
     *
     * @param url url to decode.
     * @return URL decoded.
     */
    private static String fullyUrlDecode(String url) {
        String decodedUrl;
        String step = url;

        while (true) {
            String tmp;
            try {
                decodedUrl = URLDecoder.decode(step, lookupString('\u5da2', 63, 5).intern());
                if (decodedUrl.equals(step)){
                    break;
                }
                step = decodedUrl;
            } catch (Exception e) {
                // This is to cleanup malformed urls: each replacement is repeated until nothing
                // changes, and the result is returned without decoding it any further.
                String target = lookupString('\0', 574, 3).intern();
                String replacement = lookupString('\ud2ab', 577, 1).intern();
                tmp = step.replace(target, replacement);
                while (!tmp.equals(step)) {
                    step = tmp;
                    tmp = step.replace(target, replacement);
                }

                target = lookupString('\uaedb', 578, 3).intern();
                replacement = lookupString('\0', 61, 1).intern();
                tmp = step.replace(target, replacement);
                while (!tmp.equals(step)) {
                    step = tmp;
                    tmp = step.replace(target, replacement);
                }

                target = lookupString('\0', 581, 3).intern();
                replacement = lookupString('\u01a1', 62, 1).intern();
                tmp = step.replace(target, replacement);
                while (!tmp.equals(step)) {
                    step = tmp;
                    tmp = step.replace(target, replacement);
                }

                target = lookupString('\0', 584, 3).intern();
                replacement = lookupString('\ub9a8', 587, 1).intern();
                tmp = step.replace(target, replacement);
                while (!tmp.equals(step)) {
                    step = tmp;
                    tmp = step.replace(target, replacement);
                }

                decodedUrl = step;
                break;
            }
        }

        return decodedUrl;
    }

    public static void showAlertDialog(final Context context, final String message) {

        ThreadHelper.runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(decodeDialogString(161, false, 14, 4, "").intern());
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        decodeDialogString(150, true, 2, 2, "").intern(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Decodes one of the dialog strings: shifts each char, rotates the result left and
     * optionally reverses it.
     */
    private static String decodeDialogString(int offset, boolean reversed, int length, int rotation,
                                             String encoded) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (source[i] + offset);
            decoded[i] -= DIALOG_STRING_KEY;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (reversed) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = decoded[length - i - 1];
            }
        } else {
            result = decoded;
        }
        return new String(result);
    }

    /**
     * Finds all the matches for a given pattern in an string.
     *
     * @param original string to search for occurrences of the regex.
     * @param regex pattern to search for occurrences on a string.
     *
     * @return a List of Strings with all the matches found.
     */
    public static List<String> findMatches(String original, String regex){
        return collectMatches(original, regex, false);
    }

    /**
     * Applies all the patterns in the JSONArray passed as a param for an url, returning all the
     * matches.
     *
     * @param url url to search for occurrences on a string.
     * @param array patterns to look for on the url.
     * @return a List of Strings with all the url matches found using the given patterns.
     */
    public static List<String> findMatchesForPatterns(String url, JSONArray array) {

        List<String> matches = new ArrayList<>();

        for (int i = 0 ; i < array.length(); i++) {
            String pattern = array.optString(i);
            List<String> resultsForPattern = collectMatches(url, pattern, false);
            matches.addAll(resultsForPattern);
        }

        return matches;
    }

    /**
     * Returns the first match for a pattern in an url. The regexs given in the array have priority
     * after an index.
     *
     * @param url to search for the given patterns.
     * @param pattern patterns to look for on the url.
     * @return a String with the first url match found using the given patterns.
     */
    public static String firstMatchFor(String url, JSONArray pattern) {
        String match = null;

        if (pattern != null) {
            for (int i = 0; i < pattern.length(); i++) {
                List<String> resultsForPattern = collectMatches(url, pattern.optString(i), true);

                if (resultsForPattern.size() > 0) {
                    match = resultsForPattern.get(0);
                }

                if (match != null) {
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Collects all the matches for a given pattern in an url and returns them as a List of
     * Strings. Take into account that:
     *
     * - If there are groups, just the group values will be considered.
     * - If there are no groups, just the pattern will be considered.
     *
     * @param url to search for occurrences on a string.
     * @param patternRegex patterns to look for on the url.
     * @param justFirst flag to indicate if we just want the first match found.
     *
     * @return a List of Strings with all the url matches found using the given patterns.
     */
    private static List<String> collectMatches(String url, String patternRegex, boolean justFirst) {
        List<String> matches = new ArrayList<>();

        Pattern pattern = Pattern.compile(patternRegex);
        Matcher matcher = pattern.matcher(url);
        while(matcher.find()) {
            if (matcher.groupCount() == 0) {
                matches.add(matcher.group());
                if (justFirst) {
                    break;
                }
            } else {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    matches.add(matcher.group(i));
                    if (justFirst) {
                        return matches;
                    }
                }
            }
        }

        return matches;
    }

    /**
     * Returns the value of the first query param, among the names in the JSONArray, that is
     * present in the url.
     *
     * @param url the url to look for the param.
     * @param paramNames names of the query params to look for in the url.
     *
     * @return the value of the first parameter found.
     */
    public static String firstParamValue(String url, JSONArray paramNames) {
        for (int i = 0; i < paramNames.length(); i++) {
            String paramValue = TracebackUtils.getQueryParam(url, paramNames.optString(i));
            if (paramValue != null) {
                return paramValue;
            }
        }

        return null;
    }

    static private char encodedTable[];
    static private long encodedKey;

    static void initEncodedTable() {
        try {
            char[] table = new char[588];
            ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(table, 0, 588);
            encodedTable = table;
            encodedKey = -4100250727573166486L;
        } catch (UnsupportedEncodingException e) {
            throw TracebackUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String lookupString(char id, int start, int len) {
        char[] ret = new char[len];
        for (int i = 0; i < len; i++) {
            ret[i] = (char) (encodedTable[start + i] ^ i * encodedKey) ;
            ret[i] ^= id ;
        }
        return new String(ret);
    }

    /**
     * Rethrows the given throwable unchanged, also when it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initEncodedTable();
        emptyString = new String(new char[]{});
    }
}
