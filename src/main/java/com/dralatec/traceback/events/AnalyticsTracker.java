/*
 * Collects attribution data from whichever third-party attribution SDKs are on the classpath and
 * turns changes in it into logged events. initialize checks each SDK through the abstract class
 * hooks and builds one AttributionStarter per SDK found, plus an InstallReferrerHandler that is
 * always added, then starts each one with a shared listener. Each attribution result is hashed and
 * compared, through the async store and a TrackingCallback, with the hash last saved for that
 * event name. Only a changed result is passed to the EventTracker queue as a payload built by
 * buildPayload. reportEvent separately forwards raw JSON to the AppsFlyer module when that SDK is
 * present.
 */
package com.dralatec.traceback.events;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalyticsTracker {

    /**
     * Filled only by initialize and never cleared, so calling initialize a second time appends and
     * starts another full set of modules.
     */
    private List<AttributionStarter> modules = new ArrayList<>();

    /**
     * Holds, per event name, the hex hash of the last parameters reported; TrackingCallback reads
     * it through this field and overwrites it.
     */
    AsyncKeyValueStore store;
    EventTracker queue;

    /**
     * Wraps one attribution result as a JSON object with three fields, with the parameter map
     * nested as its own JSON object.
     */
    static JSONObject buildPayload(String eventName, Map<String, String> parameters, String attributionId) {
        JSONObject json = new JSONObject();

        try {
            json.put(decodeString('\u50dd', 168, 3).intern(), eventName);
            json.put(decodeString('\u71e1', 171, 3).intern(), new JSONObject(parameters));
            json.put(decodeString('\000', 174, 4).intern(), attributionId);
        } catch (JSONException exception) {
            // The error is only logged, so a failed put returns an object holding just the fields
            // added before it.
            LogUtils.LogError(decodeString('\000', 53, 25).intern(), decodeString('\u3de6', 178, 30).intern(), exception);
        }

        return json;
    }

    /**
     * The store is built from the context with two fixed string arguments, so every tracker
     * instance uses the same store settings.
     */
    public AnalyticsTracker(Context context, EventTracker queue) {
        this.store = new AsyncKeyValueStore(context, decodeString('\u595a', 0, 27).intern(), decodeString('\ude02', 27, 26).intern());
        this.queue = queue;
    }

    /**
     * Modules are added in a fixed SDK order and started in that order; any Throwable, including
     * one from a module's start, ends the remaining setup and is reported instead of propagating.
     */
    public final void initialize(Context context) {
        try {
            if (checkAppsFlyer()) {
                modules.add(new EventReportModule());
            }

            if (checkAdjust()) {
                modules.add(new AttributionFetcher());
            }

            if (checkKochava()) {
                modules.add(AttributionFetcher2.create());
            }

            if (checkSingular()) {
                modules.add(new SingularAttribution());
            }

            if (checkTenjin()) {
                modules.add(new PurchaseModule());
            }

            if (checkYandex()) {
                modules.add(new RetentionModule());
            }

            // Added whether or not any SDK check passed, so the list always holds at least this
            // module.
            modules.add(new InstallReferrerHandler());

            final AnalyticsTracker tracker = this;
            // Each module gets its own listener instance, but all of them route through the same
            // tracker store and queue.
            for (AttributionStarter module : modules) {
                module.start(context, new AttributionListener2() {

                    @Override
                    public final void onAttribution(String eventName, Map<String, String> parameters, String campaignId) {
                        // A result with null parameters is dropped without being stored or logged.
                        if (parameters != null) {
                            // Map.hashCode sums key.hashCode() ^ value.hashCode() over entries, so
                            // {"a"="b"} gives 97 ^ 98 = 3 and the string "3"; an empty map gives
                            // "0". Different maps can share a hash, and a collision counts as
                            // unchanged.
                            String hash = Integer.toHexString(parameters.hashCode());
                            // The lookup is asynchronous; the compare, save and log steps all
                            // happen later in TrackingCallback.onString.
                            tracker.store.getAsync(
                                    decodeString('\000', 119, 14).intern() + eventName,
                                    new TrackingCallback(
                                            tracker, hash, eventName, parameters, campaignId
                                    )
                            );
                        }
                    }
                });
            }
        } catch (Throwable fault) {
            // Failures during setup are sent to ErrorReporter with no extra data and are not
            // rethrown to the caller.
            ErrorReporter.logWithData(decodeString('\000', 53, 25).intern(), decodeString('\u2198', 78, 30).intern(), decodeString('\000', 108, 11).intern(), fault, null);
        }
    }

    /**
     * Does nothing unless the AppsFlyer check passes; errors from the send are reported and
     * swallowed.
     */
    public final void reportEvent(Context context, JSONObject data) {
        try {
            if (checkAppsFlyer()) {
                EventReportModule.send(context, data);
            }
        } catch (Throwable fault) {
            ErrorReporter.logWithData(decodeString('\000', 53, 25).intern(), decodeString('\u62ff', 133, 26).intern(), decodeString('\u9404', 159, 9).intern(), fault, null);
        }
    }

    protected abstract Class appsFlyerClass() throws ClassNotFoundException;

    /**
     * Catches Throwable rather than only ClassNotFoundException because a direct class reference
     * to a library that is absent fails with NoClassDefFoundError. Any failure means the SDK is
     * treated as absent.
     */
    private boolean checkAppsFlyer() {
        try {
            appsFlyerClass();
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\000', 208, 23).intern());
            return true;
        } catch (Throwable fault) {
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\000', 231, 28).intern());
            return false;
        }
    }

    protected abstract Class adjustClass() throws ClassNotFoundException;

    /**
     * Same presence test as the AppsFlyer check, applied to the Adjust hook; the other four checks
     * follow the same pattern.
     */
    private boolean checkAdjust() {
        try {
            adjustClass();
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\000', 259, 20).intern());
            return true;
        } catch (Throwable fault) {
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\000', 279, 25).intern());
            return false;
        }
    }

    protected abstract Class kochavaClass() throws ClassNotFoundException;

    private boolean checkKochava() {
        try {
            kochavaClass();
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\u6e8a', 304, 21).intern());
            return true;
        } catch (Throwable fault) {
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\ua41c', 325, 26).intern());
            return false;
        }
    }

    protected abstract Class singularClass() throws ClassNotFoundException;

    private boolean checkSingular() {
        try {
            singularClass();
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\u64e5', 351, 22).intern());
            return true;
        } catch (Throwable fault) {
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\u51af', 373, 27).intern());
            return false;
        }
    }

    protected abstract Class tenjinClass() throws ClassNotFoundException;

    private boolean checkTenjin() {
        try {
            tenjinClass();
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\uf7b2', 400, 20).intern());
            return true;
        } catch (Throwable fault) {
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\u9a76', 420, 25).intern());
            return false;
        }
    }

    protected abstract Class yandexClass() throws ClassNotFoundException;

    private boolean checkYandex() {
        try {
            yandexClass();
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\000', 445, 24).intern());
            return true;
        } catch (Throwable fault) {
            LogUtils.LogDebug(decodeString('\000', 53, 25).intern(), decodeString('\000', 469, 29).intern());
            return false;
        }
    }

    // Decodes an obfuscated string constant from the key table.
    private static String decodeString(char key, int offset, int length) {
        // Each output char is the table char at offset + index, XORed with index * keySeed and
        // with key; the long result is cast to char, keeping its low 16 bits.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // At index 0 the seed term is 0, so the first char is just the table char XORed with
            // key, and with key '\000' it is the table char itself. offset + length must stay
            // within keyChars.
            chars[index] = (char) (keyChars[offset + index] ^ index * keySeed ^ key);
        }
        return new String(chars);
    }


    // Static Fields

    private static char[] keyChars = {};

    /**
     * Multiplied by the index in decodeString, so each position gets a different mask.
     */
    private static long keySeed = 5733550628133865114L;


    // Static Classes

    public static final class DefaultSdkClasses extends SdkClassResolver {


        // Public Constructors

        public DefaultSdkClasses(Context context, EventTracker queue) {
            // Inherits SdkClassResolver's store and queue setup, but overrides all six hooks
            // below.
            super(context, queue);
        }


        // Protected Methods

        @Override
        protected final Class appsFlyerClass() throws ClassNotFoundException {
            // Referring to the class literal directly makes a missing library surface as an error
            // that checkAppsFlyer catches.
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class adjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class kochavaClass() throws ClassNotFoundException {
            return Tracker.class;
        }

        @Override
        protected final Class singularClass() throws ClassNotFoundException {
            return Singular.class;
        }

        @Override
        protected final Class tenjinClass() throws ClassNotFoundException {
            return TenjinSDK.class;
        }

        @Override
        protected final Class yandexClass() throws ClassNotFoundException {
            return YandexMetrica.class;
        }

    }

    /**
     * Resolves each SDK class by name with Class.forName, which throws ClassNotFoundException when
     * the library is absent.
     */
    static class SdkClassResolver extends AnalyticsTracker {


        // Static Fields

        private static char keyChar = 6;

        private static char[] alphabet = {};


        // Public Constructors

        public SdkClassResolver(Context context, EventTracker queue) {
            super(context, queue);
        }


        // Protected Methods

        @Override
        protected Class appsFlyerClass() throws ClassNotFoundException {
            return Class.forName(decryptString("", 26, (byte) 50).intern());
        }

        @Override
        protected Class adjustClass() throws ClassNotFoundException {
            return Class.forName(decryptString("", 21, (byte) 26).intern());
        }

        @Override
        protected Class kochavaClass() throws ClassNotFoundException {
            return Class.forName(decryptString("", 24, (byte) 115).intern());
        }

        @Override
        protected Class singularClass() throws ClassNotFoundException {
            return Class.forName(decryptString("", 25, (byte) 80).intern());
        }

        @Override
        protected Class tenjinClass() throws ClassNotFoundException {
            return Class.forName(decryptString("", 28, (byte) 20).intern());
        }

        @Override
        protected Class yandexClass() throws ClassNotFoundException {
            return Class.forName(decryptString("", 32, (byte) 115).intern());
        }


        // Private Static Methods

        // Decodes a string whose characters were encoded pairwise over the alphabet grid.
        private static String decryptString(String source, int length, byte key) {
            // Decodes the input two chars at a time, using row and column positions from CharMath
            // and looking results up in alphabet.
            char[] input = source != null ? source.toCharArray() : null;
            char[] mapping = alphabet;
            char obfuscation = keyChar;
            char[] result = new char[length];

            // an odd trailing character is only shifted
            if (length % 2 != 0) {
                // For length 25, index 24 is shifted alone and pairs 0–1 through 22–23 go through
                // the loop below; for length 1 the loop is skipped.
                length--;
                result[length] = (char) (input[length] - key);
            }

            if (length > 1) {
                for (int iter = 0; iter < length; iter += 2) {
                    char first = input[iter];
                    char second = input[iter + 1];
                    // A pair of equal chars has no distinct grid positions, so both are just
                    // shifted down by key.
                    if (first == second) {
                        result[iter] = (char) (first - key);
                        result[iter + 1] = (char) (second - key);
                    } else {
                        int row1 = CharMath.rowOf(first, obfuscation);
                        int column1 = CharMath.colOf(first, obfuscation);
                        int row2 = CharMath.rowOf(second, obfuscation);
                        int column2 = CharMath.colOf(second, obfuscation);
                        if (column1 == column2) {
                            // Pairs in the same column have each row index changed with swapIndex
                            // while keeping the column.
                            int shiftedRow1 = CharMath.swapIndex(row1, obfuscation);
                            int shiftedRow2 = CharMath.swapIndex(row2, obfuscation);
                            result[iter] = mapping[CharMath.combine(shiftedRow1, column1, obfuscation)];
                            result[iter + 1] = mapping[CharMath.combine(shiftedRow2, column2, obfuscation)];
                        } else if (row1 == row2) {
                            // Pairs in the same row have each column index changed with swapIndex
                            // instead.
                            int shiftedColumn1 = CharMath.swapIndex(column1, obfuscation);
                            int shiftedColumn2 = CharMath.swapIndex(column2, obfuscation);
                            result[iter] = mapping[CharMath.combine(row1, shiftedColumn1, obfuscation)];
                            result[iter + 1] = mapping[CharMath.combine(row2, shiftedColumn2, obfuscation)];
                        } else {
                            // different row and column: swap the columns
                            result[iter] = mapping[CharMath.combine(row1, column2, obfuscation)];
                            result[iter + 1] = mapping[CharMath.combine(row2, column1, obfuscation)];
                        }
                    }
                }
            }

            return new String(result);
        }

    }

}
