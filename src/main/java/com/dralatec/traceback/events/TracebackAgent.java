/*
 * Acts as the agent facade behind IAgent. The constructor starts a private HandlerThread, builds
 * an AdEventDispatcher on that thread's Handler, hands it to ErrorReporter, and creates the
 * AgentResources and FieldSearcherHolder that later calls reuse. Almost every public method
 * forwards to one helper: JSON work to JsonUtils, URL and text work to TracebackUtils, reflection
 * to ReflectUtils or the searcher and object-field helpers from FieldSearcherHolder, view lookups
 * to ViewFinder and ViewListenerAccessor, and script or config text to AgentSettings. Most methods
 * also rewrite the two static counters, which all instances and threads share. shutdown belongs
 * last, because it releases and nulls the resources and quits the handler's looper.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields are assigned once in the constructor. The one exception is mResourceManager,
 * which shutdown clears, so an agent is not reusable after shutdown.
 */
public final class TracebackAgent implements IAgent {

    // Counters whose parity drives the branch predicates below.
    private static int flowCounter = 0;
    /**
     * Each method sets one counter to the other plus a constant, mod 128. Every constant used in
     * this class is odd, so the new value always has the opposite parity of the counter it was
     * computed from. Starting from flowToggle = 1, (1 + 57) % 128 gives 58, which is even. Inputs
     * stay within 0..127 and the largest constant is 125, so sums never exceed 252 and the mod
     * keeps both counters in 0..127.
     */
    private static int flowToggle = 1;


    /**
     * Supplies the script and config text returned by getUtilsJs, getWebViewJs, getConfig and
     * getCommonConfig.
     */
    private AgentSettings mSettings;
    /**
     * Shared by every JsContextImpl that createJsContext builds; released and set to null by
     * shutdown.
     */
    private AgentResources mResourceManager;
    /**
     * Bound to the looper of the HandlerThread started in the constructor; also given to
     * AdEventDispatcher and returned by getConnectorHandler, so work posted through either runs on
     * that one background thread.
     */
    private Handler mHandler;
    /**
     * Created once per agent and returned unchanged by getAdEventSender for the agent's lifetime.
     */
    private AdEventDispatcher mAdEventSender;
    /**
     * Provides the field searcher (getSearcher) and the object-field helper (getObjectFields) that
     * all reflection lookups below go through.
     */
    private FieldSearcherHolder mFieldSearcherHolder;

    /**
     * Order matters here: the thread must be running before its looper is read, and the dispatcher
     * needs that handler before it can be registered with ErrorReporter.
     */
    public TracebackAgent(
            Context context,
            AgentSettings settings,
            EventTracker sink,
            TimeSource timeSource) {
        // The thread name is the interned result of decode; nothing else in this class reads it.
        HandlerThread handlerThread = new HandlerThread(decode("", "", '\u7866', 1156912301, "").intern());
        // HandlerThread.getLooper returns null for a thread that has not been started, so start
        // has to come before the Handler is built on the next line.
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        mAdEventSender = new AdEventDispatcher(context, mHandler, sink, timeSource);
        // sendErrorForIntegration reports through ErrorReporter.logWithData, and this call gives
        // ErrorReporter this agent's dispatcher.
        ErrorReporter.setEventReporter(mAdEventSender);
        mResourceManager = new AgentResources(context);
        mSettings = settings;
        mFieldSearcherHolder = new FieldSearcherHolder();
    }

    /**
     * Each of these three statics is XORed into every character decode produces.
     */
    private static char decodeKey0 = '\0';
    /**
     * Only the low 16 bits of this long reach the output, because the XOR result is narrowed back
     * to char.
     */
    private static long decodeKey1 = 2533329309603866718L;

    private static int isWritableToString = 0;

    // Decodes an obfuscated string constant.
    private static String decode(String stateSeed, String keySeed, char key, int pos, String charString) {

        char[] ca = null;
        if (charString != null) {
            flowCounter = (flowToggle + 57) % 128;
            if (flowCounter % 2 != 0) {
                ca = charString.toCharArray();
                int length = ((Object[]) null).length;
            }
            // When charString is not null, ca always ends up holding its characters, whichever way
            // the parity test above went.
            ca = charString.toCharArray();
        }
        char[] cb = null;
        if (keySeed != null) {
            cb = keySeed.toCharArray();
            // flowToggle is only advanced when keySeed is present.
            flowToggle = (flowCounter + 107) % 128;
        }
        char[] lds = (stateSeed != null ? stateSeed.toCharArray() : null).clone();

        char[] lds2 = cb.clone();


        // Compound assignment narrows back to char. Adding the int pos to key[2] therefore wraps
        // modulo 65536 instead of widening.
        lds[0] ^= key;
        lds2[2] += pos;

        char[] out = new char[ca.length];
        // The state slot read rotates with i: i = 0 reads slot 3, i = 1 reads slot 0, i = 2 reads
        // slot 1, i = 3 reads slot 2, and i = 4 returns to slot 3. CharMixer.mix runs before each
        // read, so every character sees freshly mixed state.
        for (int i = 0; i < ca.length; i++) {
            CharMixer.mix(lds, lds2, i);
            // The XOR with the long promotes the whole expression to long, and the cast keeps only
            // its low 16 bits as the output character.
            out[i] = ( char ) ( ca[i] ^ lds[(i + 3) % 4] ^ decodeKey1 ^ isWritableToString ^ decodeKey0);
        }

        return new String(out);
    }

    /**
     * Must run at most once and last. A second call would dereference the nulled mResourceManager,
     * and listeners added through setupFrameListener are not removed here.
     */
    @Override
    public void shutdown() {
        flowCounter = (flowToggle + 29) % 128;
        if (flowCounter % 2 != 0) {
        }
        mResourceManager.release();
        mResourceManager = null;
        // Looper.quit stops the background thread without running messages still queued. Anything
        // posted afterwards through mHandler or the dispatcher is dropped, and Handler.post
        // returns false.
        mHandler.getLooper().quit();

        flowToggle = (flowCounter + 99) % 128;
        if (flowToggle % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * With the starting counters, flowToggle becomes (0 + 93) % 128 = 93, which is odd.
     * flowCounter then becomes (93 + 71) % 128 = 36, the opposite parity, as the rule on
     * flowToggle predicts.
     */
    @Override
    public AdEventDispatcher getAdEventSender() {
        flowToggle = (flowCounter + 93) % 128;
        if (flowToggle % 2 == 0) {
        }

        AdEventDispatcher __value = mAdEventSender;
        flowCounter = (flowToggle + 71) % 128;
        if (flowCounter % 2 != 0) {
        }
        return __value;

    }

    /**
     * Registers with the process-wide FrameMonitor singleton rather than with this agent. The
     * listener stays registered past shutdown until removeFrameListener is called with the same
     * instance.
     */
    @Override
    public void setupFrameListener(final FrameListener listener) {
        flowCounter = (flowToggle + 35) % 128;
        if (flowCounter % 2 == 0) {
            FrameMonitor.getInstance().addListener(listener);
        } else {
            FrameMonitor.getInstance().addListener(listener);
            ((TracebackAgent) null).superHashCode();
        }
        flowToggle = (flowCounter + 75) % 128;
        if (flowToggle % 2 == 0) {
            int trap = 24 / 0;
        }
    }

    /**
     * Undoes setupFrameListener on the same FrameMonitor singleton; whatever FrameMonitor does
     * with an unknown listener applies here.
     */
    @Override
    public void removeFrameListener(final FrameListener listener) {
        flowToggle = (flowCounter + 5) % 128;
        if (flowToggle % 2 == 0) {
        }

        FrameMonitor.getInstance().removeListener(listener);

        flowToggle = (flowCounter + 33) % 128;
        if (flowToggle % 2 == 0) {
        }
    }


    /**
     * Reads from the ActivityTracker singleton and keeps no copy, so each call sees the tracker's
     * current value.
     */
    @Override
    @Deprecated
    public Activity getCurrentActivity() {
        flowToggle = (flowCounter + 103) % 128;
        Activity __value;
        if (flowToggle % 2 == 0) {
            __value = ActivityTracker.getInstance().getCurrentActivity();
            int trap = 24 / 0;
        } else {
            __value = ActivityTracker.getInstance().getCurrentActivity();
        }
        flowToggle = (flowCounter + 49) % 128;
        if (flowToggle % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        return __value;

    }

    /**
     * Collects every WebView under the activity that ViewFinder accepts for the given identifier
     * and class-name filter (the two boolean flags are fixed true and false), then returns one of
     * them. With no match the result is null.
     */
    @Override
    public WebView getAdWebViewFromActivity(final Activity activity, int minIdentifier, String maxClassName) {
        View value = null;

        List<View> webViews = new ArrayList<View>();
        ViewFinder.findViews(activity,
                WebView.class,
                minIdentifier,
                maxClassName,
                true,
                false,
                null,
                webViews);


        // The empty case is handled before any list index is read, so an activity with no matching
        // WebView yields null.
        if (webViews.size() < 1) {
            return (WebView) value;
        }

        flowToggle = (flowCounter + 29) % 128;
        if (flowToggle % 2 == 0) {
            value = webViews.get(1);
        } else {
            // The first view in the order ViewFinder appended it.
            value = webViews.get(0);
        }
        return (WebView) value;
    }

    /**
     * Same as the three-argument form with purgeSensitiveEntries set to false.
     */
    @Override
    public JSONObject copyJSONObject(final JSONObject sourceJsonObject) {
        flowToggle = (flowCounter + 23) % 128;
        if (flowToggle % 2 == 0) {
        }
        JSONObject __value = JsonUtils.copyJsonStripping(sourceJsonObject, false);

        flowCounter = (flowToggle + 15) % 128;
        if (flowCounter % 2 != 0) {
            int trap = 52 / 0;
        }

        return __value;
    }

    /**
     * The flag is passed straight to JsonUtils.copyJsonStripping; the copy is whatever that helper
     * builds from the source.
     */
    @Override
    public JSONObject copyJSONObject(final JSONObject sourceJsonObject, boolean purgeSensitiveEntries) {
        flowToggle = (flowCounter + 121) % 128;
        if (flowToggle % 2 == 0) {
        }
        JSONObject __value = JsonUtils.copyJsonStripping(sourceJsonObject, purgeSensitiveEntries);

        flowToggle = (flowCounter + 83) % 128;
        if (flowToggle % 2 == 0) {
            int trap = 13 / 0;
        }
        return __value;
    }

    /**
     * Unlike the three-argument overload, this one lets the counter choose the purge flag.
     * flowCounter is computed from flowToggle plus 51, so an odd flowToggle gives an even
     * flowCounter and a merge without purging, while an even flowToggle gives a purging merge.
     * Example: the starting flowToggle of 1 gives (1 + 51) % 128 = 52, so the first call passes
     * false.
     */
    @Override
    public void copyJSONEntries(final JSONObject source, final JSONObject target) {
        flowCounter = (flowToggle + 51) % 128;
        switch (flowCounter % 2) {
            case 0:
                JsonUtils.mergeInto(source, target, false);
                break;
            default:
                JsonUtils.mergeInto(source, target, true);
                break;
        }
        flowCounter = (flowToggle + 43) % 128;
        if (flowCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }

    }

    /**
     * The caller's purge flag goes to JsonUtils.mergeInto unchanged, so the outcome does not
     * depend on the counters.
     */
    @Override
    public void copyJSONEntries(final JSONObject source, final JSONObject target, boolean purgeSensitiveEntries) {
        flowCounter = (flowToggle + 1) % 128;
        if (flowCounter % 2 != 0) {
        }
        JsonUtils.mergeInto(source, target, purgeSensitiveEntries);

        flowCounter = (flowToggle + 31) % 128;
        if (flowCounter % 2 != 0) {
        }
    }

    /**
     * Returns exactly what TracebackUtils.extractIdFromUrl yields for input, with no further
     * processing here.
     */
    @Override
    public String extractPackageNameFromString(final String input) {
        flowCounter = (flowToggle + 65) % 128;
        String __value;
        if (flowCounter % 2 != 0) {
            __value = TracebackUtils.extractIdFromUrl(input);
            int trap = 81 / 0;
        } else {
            __value = TracebackUtils.extractIdFromUrl(input);
        }
        return __value;
    }

    /**
     * Scans the target object through ReflectUtils.findStringFieldValue with one regex. The
     * JSONArray overload further down repeats this once per pattern.
     */
    @Override
    public String getFirstString(Object target, String matchRegex) {
        flowToggle = (flowCounter + 123) % 128;
        if (flowToggle % 2 == 0) {
        }
        String __value = ReflectUtils.findStringFieldValue(target, matchRegex);
        flowCounter = (flowToggle + 97) % 128;
        if (flowCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return __value;
    }

    /**
     * Class overload of the lookup above; ReflectUtils receives the class itself instead of an
     * instance.
     */
    @Override
    public String getFirstString(Class target, String matchRegex) {
        flowCounter = (flowToggle + 35) % 128;
        String __value;
        if (flowCounter % 2 == 0) {
            __value = ReflectUtils.findStringFieldValue(target, matchRegex);
        } else {
            __value = ReflectUtils.findStringFieldValue(target, matchRegex);
            int trap = 91 / 0;
        }

        return __value;
    }

    /**
     * The prefix goes to findFieldByTypePrefix on the shared searcher, so matching follows that
     * method's rules rather than the findField overloads below.
     */
    @Override
    public Field getFirstFieldWithPrefix(Class clazz, String prefix) {
        flowToggle = (flowCounter + 23) % 128;
        Field __value;
        if (flowToggle % 2 == 0) {
            __value = mFieldSearcherHolder.getSearcher().findFieldByTypePrefix(clazz, prefix);
            int length = ((Object[]) null).length;
        } else {
            __value = mFieldSearcherHolder.getSearcher().findFieldByTypePrefix(clazz, prefix);
        }

        return __value;
    }

    /**
     * Uses the runtime class of target, so target must not be null, and superclass search is
     * turned on.
     */
    @Override
    public <T> Field getFirstFieldOfType(Object target, Class<T> type) {
        flowCounter = (flowToggle + 105) % 128;
        if (flowCounter % 2 != 0) {
        }

        Field __value = getFirstFieldOfType(target.getClass(), type, true);

        flowCounter = (flowToggle + 63) % 128;
        if (flowCounter % 2 != 0) {
        }
        return __value;
    }

    /**
     * Equivalent to the three-argument overload with searchInSuperclass set to true.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz, Class<T> type) {
        flowToggle = (flowCounter + 87) % 128;
        if (flowToggle % 2 == 0) {
        }
        Field __value = getFirstFieldOfType(clazz, type, true);
        flowToggle = (flowCounter + 7) % 128;
        if (flowToggle % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        return __value;
    }


    /**
     * findField takes its arguments in this order: class, type, skipFields, searchInSuperclass,
     * superLevelLimit, modifiersToInclude, searchForExactType, modifiersToExclude, as the full
     * overload further down shows. This form fixes all the extra ones at 0 or false.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz, Class<T> type, boolean searchInSuperclass) {
        flowCounter = (flowToggle + 83) % 128;
        if (flowCounter % 2 != 0) {
        }

        Field __value = mFieldSearcherHolder.getSearcher().findField(clazz, type, 0, searchInSuperclass, 0, 0, false, 0);
        flowCounter = (flowToggle + 33) % 128;
        if (flowCounter % 2 != 0) {
        }

        return __value;
    }

    /**
     * Like the boolean form, but superclass search is fixed on and the caller supplies the level
     * limit and the modifier mask.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int superLevelLimit, int modifiersToInclude) {
        flowCounter = (flowToggle + 75) % 128;
        if (flowCounter % 2 != 0) {
        }

        Field __value =
                mFieldSearcherHolder.getSearcher().findField(clazz, type, 0, true, superLevelLimit, modifiersToInclude, false, 0);
        flowCounter = (flowToggle + 117) % 128;
        if (flowCounter % 2 != 0) {
            int trap = 90 / 0;
        }
        return __value;
    }

    /**
     * The last two findField arguments depend on parity. An odd flowToggle makes flowCounter even,
     * which selects false and 0; an even flowToggle selects true and 1. Example: flowToggle = 1
     * gives (1 + 3) % 128 = 4, so the search is not exact-type.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz, Class<T> type, boolean searchInSuperclass, int superLevelLimit, int modifiersToInclude) {
        flowCounter = (flowToggle + 3) % 128;
        Field __value = (flowCounter % 2 != 0) ? mFieldSearcherHolder.getSearcher().findField(clazz, type, 0,
                        searchInSuperclass,
                        superLevelLimit,
                        modifiersToInclude,
                        true,
                        1) : mFieldSearcherHolder.getSearcher().findField(clazz, type, 0,
                        searchInSuperclass,
                        superLevelLimit,
                        modifiersToInclude,
                        false,
                        0);

        return __value;
    }

    /**
     * Delegates to the four-argument overload with superclass search on, which adds no further
     * lookup of its own.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int skipFields) {
        flowToggle = (flowCounter + 59) % 128;
        if (flowToggle % 2 == 0) {
        }
        Field __value = getFirstFieldOfType(clazz, type, skipFields, true);

        flowToggle = (flowCounter + 37) % 128;
        if (flowToggle % 2 == 0) {
        }
        return __value;
    }

    /**
     * Skips the first skipFields matches, with no level limit and no modifier filtering.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int skipFields, boolean searchInSuperclass) {
        flowToggle = (flowCounter + 17) % 128;
        if (flowToggle % 2 == 0) {
        }
        Field __value = mFieldSearcherHolder.getSearcher().findField(clazz,
                type,
                skipFields,
                searchInSuperclass,
                0,
                0,
                false,
                0);

        flowCounter = (flowToggle + 119) % 128;
        if (flowCounter % 2 != 0) {
            ((TracebackAgent) null).superHashCode();
        }
        return __value;
    }

    /**
     * Superclass search is fixed to true here; the rest comes from the caller.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int skipFields, int superLevelLimit, int modifiersToInclude) {

        flowToggle = (flowCounter + 55) % 128;
        if (flowToggle % 2 == 0) {
        }


        Field __value =
                mFieldSearcherHolder.getSearcher().findField(clazz,
                        type,
                        skipFields,
                        true,
                        superLevelLimit,
                        modifiersToInclude,
                        false,
                        0);
        flowToggle = (flowCounter + 29) % 128;
        if (flowToggle % 2 == 0) {
        }
        return __value;
    }

    /**
     * Same parity rule as the five-argument overload without skipFields: flowToggle + 33 is even
     * for an odd flowToggle, which selects false and 0, and odd for an even one, which selects
     * true and 1.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz,
                                         Class<T> type,
                                         int skipFields,
                                         boolean searchInSuperclass,
                                         int superLevelLimit,
                                         int modifiersToInclude) {

        flowCounter = (flowToggle + 33) % 128;
        Field __value = (flowCounter % 2 != 0) ? mFieldSearcherHolder.getSearcher().findField(clazz,
                type,
                skipFields,
                searchInSuperclass,
                superLevelLimit,
                modifiersToInclude,
                true,
                1) : mFieldSearcherHolder.getSearcher().findField(clazz,
                type,
                skipFields,
                searchInSuperclass,
                superLevelLimit,
                modifiersToInclude,
                false,
                0);
        return __value;
    }

    /**
     * Full form: every caller argument reaches findField in the same positions, so this overload
     * exposes the searcher's whole parameter list.
     */
    @Override
    public <T> Field getFirstFieldOfType(Class clazz,
                                         Class<T> type,
                                         int skipFields,
                                         boolean searchInSuperclass,
                                         int superLevelLimit,
                                         int modifiersToInclude,
                                         boolean searchForExactType,
                                         int modifiersToExclude) {
        flowToggle = (flowCounter + 67) % 128;
        Field __value;
        if (flowToggle % 2 != 0) {
            __value = mFieldSearcherHolder.getSearcher().findField(clazz,
                    type,
                    skipFields,
                    searchInSuperclass,
                    superLevelLimit,
                    modifiersToInclude,
                    searchForExactType,
                    modifiersToExclude);
        } else {
            __value = mFieldSearcherHolder.getSearcher().findField(clazz,
                    type,
                    skipFields,
                    searchInSuperclass,
                    superLevelLimit,
                    modifiersToInclude,
                    searchForExactType,
                    modifiersToExclude);
            int trap = 6 / 0;
        }


        flowToggle = (flowCounter + 123) % 128;
        if (flowToggle % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return __value;
    }

    /**
     * Resolves the field from a FieldDefinition rather than from a type; getObject relies on this
     * and treats a null result as not found.
     */
    @Override
    public <T> Field getField(Class clazz, FieldDefinition fieldDefinition) {
        flowToggle = (flowCounter + 71) % 128;
        Field __value;
        if (flowToggle % 2 != 0) {
            __value = mFieldSearcherHolder.getSearcher().findField(clazz, fieldDefinition);
        } else {
            __value = mFieldSearcherHolder.getSearcher().findField(clazz, fieldDefinition);
            int trap = 30 / 0;
        }
        return __value;
    }

    /**
     * Plural counterpart of getField. It returns the searcher's list for the same definition.
     */
    @Override
    public List<Field> getFields(Class clazz, FieldDefinition fieldDefinition) {
        flowCounter = (flowToggle + 125) % 128;
        List<Field> __value;
        if (flowCounter % 2 != 0) {
            __value = mFieldSearcherHolder.getSearcher().findFields(clazz, fieldDefinition);
            ((TracebackAgent) null).superHashCode();
        } else {
            __value = mFieldSearcherHolder.getSearcher().findFields(clazz, fieldDefinition);
        }
        flowCounter = (flowToggle + 23) % 128;
        if (flowCounter % 2 != 0) {
            int trap = 79 / 0;
        }
        return __value;
    }

    /**
     * Callers fill in the returned builder to produce the FieldDefinition that getField, getFields
     * and getObject take.
     */
    @Override
    public FieldDefinitionBuilder createFieldDefBuilder() {
        flowToggle = (flowCounter + 89) % 128;
        if (flowToggle % 2 == 0) {
        }
        FieldDefinitionBuilder __value = ReflectUtils.builder();


        flowToggle = (flowCounter + 35) % 128;
        if (flowToggle % 2 == 0) {
            ((TracebackAgent) null).superHashCode();
        }
        return __value;
    }

    /**
     * Joins two field arrays through ReflectUtils.concatFields; useful with getFields when results
     * from two lookups must be combined.
     */
    @Override
    public Field[] combineFields(Field[] fields1, Field[] fields2) {
        flowCounter = (flowToggle + 101) % 128;
        Field[] __value;
        if (flowCounter % 2 != 0) {
            __value = ReflectUtils.concatFields(fields1, fields2);
            int trap = 95 / 0;
        } else {
            __value = ReflectUtils.concatFields(fields1, fields2);
        }
        flowCounter = (flowToggle + 21) % 128;
        if (flowCounter % 2 != 0) {
            int trap = 44 / 0;
        }

        return __value;
    }

    /**
     * Reads time through TracebackUtils.currentTimeMillis, so every timestamp this agent hands out
     * comes from the same source.
     */
    @Override
    public long currentTimeInMilis() {
        flowToggle = (flowCounter + 39) % 128;
        if (flowToggle % 2 == 0) {
        }

        long __value = TracebackUtils.currentTimeMillis();
        flowToggle = (flowCounter + 89) % 128;
        if (flowToggle % 2 == 0) {
        }

        return __value;
    }


    /**
     * Synchronized on the agent, so concurrent callers of this method on one instance run one at a
     * time. The last touch from TouchTracker is turned into a JSON record from its major, minor,
     * start and end values, which assumes TouchTracker returns a non-null KeyParams.
     */
    @Override
    public synchronized JSONObject getLastTouch() {
        flowToggle = (flowCounter + 85) % 128;
        if (flowToggle % 2 == 0) {
        }
        KeyParams params = TouchTracker.getInstance().getLastTouch();
        JSONObject __value = JsonUtils.buildRecord(params.getMajor(), params.getMinor(), params.getStart(), params.getEnd());
        flowCounter = (flowToggle + 5) % 128;
        if (flowCounter % 2 != 0) {
        }
        return __value;

    }

    /**
     * Extracts one named parameter's value from the URL; a missing parameter yields whatever
     * getQueryParam returns.
     */
    @Override
    public String getQueryParameter(String url, String param) {

        flowCounter = (flowToggle + 105) % 128;
        String __value;
        if (flowCounter % 2 != 0) {
            __value = TracebackUtils.getQueryParam(url, param);
            int length = ((Object[]) null).length;
        } else {
            __value = TracebackUtils.getQueryParam(url, param);
        }

        flowCounter = (flowToggle + 45) % 128;
        if (flowCounter % 2 != 0) {
        }
        return __value;
    }

    /**
     * The result is the list TracebackUtils.splitWithDelimiter builds from contents and the regex;
     * no URL-specific filtering happens here.
     */
    @Override
    public List<String> getAllUrlsFromHtml(String contents, String urlRegex) {
        flowCounter = (flowToggle + 15) % 128;
        List<String> __value;
        if (flowCounter % 2 != 0) {
            __value = TracebackUtils.splitWithDelimiter(contents, urlRegex);
            ((TracebackAgent) null).superHashCode();
        } else {
            __value = TracebackUtils.splitWithDelimiter(contents, urlRegex);
        }
        flowCounter = (flowToggle + 11) % 128;
        if (flowCounter % 2 != 0) {
            ((TracebackAgent) null).superHashCode();
        }


        return __value;
    }

    /**
     * The int from TracebackUtils.compareVersions is passed through unchanged, so its sign
     * convention is the helper's.
     */
    @Override
    public int versionCompare(String version1, String version2) {
        flowToggle = (flowCounter + 31) % 128;

        final int __value;
        if (flowToggle % 2 == 0) {
            __value = TracebackUtils.compareVersions(version1, version2);
            int length = ((Object[]) null).length;
        } else {
            __value = TracebackUtils.compareVersions(version1, version2);
        }
        flowCounter = (flowToggle + 25) % 128;
        if (flowCounter % 2 != 0) {
            ((TracebackAgent) null).superHashCode();
        }
        return __value;
    }

    /**
     * Binds the field to forObject through the object-field helper. The raw ObjectField is
     * returned as ObjectField<T> without a type check.
     */
    @Override
    public <T> ObjectField<T> createObjectField(Field field, Object forObject) {
        flowCounter = (flowToggle + 113) % 128;
        ObjectField __value;
        if (flowCounter % 2 == 0) {
            __value = mFieldSearcherHolder.getObjectFields().createField(field, forObject);
        } else {
            __value = mFieldSearcherHolder.getObjectFields().createField(field, forObject);
            ((TracebackAgent) null).superHashCode();
        }
        return __value;
    }

    /**
     * Same search as the six-argument overload with followWeakReferences set to true.
     */
    @Override
    public <T> ObjectField<T> getObjectField(Object obj,
                                             ObjectFieldChecker fieldChecker,
                                             FieldGetter getter,
                                             List<String> classPrefixes,
                                             int maxDepth) {
        flowCounter = (flowToggle + 125) % 128;
        if (flowCounter % 2 != 0) {
        }
        ObjectField __value = getObjectField(obj, fieldChecker,
                        getter,
                        classPrefixes,
                        maxDepth,
                        true);
        flowToggle = (flowCounter + 79) % 128;
        if (flowToggle % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return __value;
    }

    /**
     * Walks from obj through fields whose classes match classPrefixes, down to maxDepth levels,
     * and returns the first field that fieldChecker accepts, read through getter; the walk itself
     * lives in the object-field helper.
     */
    @Override
    public <T> ObjectField<T> getObjectField(Object obj,
                                             ObjectFieldChecker fieldChecker,
                                             FieldGetter getter,
                                             List<String> classPrefixes,
                                             int maxDepth,
                                             boolean followWeakReferences) {
        flowCounter = (flowToggle + 75) % 128;
        if (flowCounter % 2 != 0) {
        }
        ObjectField __value = mFieldSearcherHolder.getObjectFields().findField( obj,
                fieldChecker,
                getter,
                classPrefixes,
                maxDepth,
                followWeakReferences);
        flowCounter = (flowToggle + 47) % 128;
        if (flowCounter % 2 != 0) {

        }


        return __value;
    }

    /**
     * Visibility is computed by the shared searcher's isGloballyVisible, not by View.isShown.
     */
    @Override
    public boolean isViewVisible(View view) {
        flowToggle = (flowCounter + 67) % 128;
        if (flowToggle % 2 == 0) {
        }

        boolean __value = mFieldSearcherHolder.getSearcher().isGloballyVisible(view);
        flowCounter = (flowToggle + 43) % 128;
        if (flowCounter % 2 != 0) {
        }
        return __value;
    }


    /**
     * Reads the view's current click listener through ViewListenerAccessor; the view keeps it.
     */
    @Override
    public View.OnClickListener getOnClickListener(final View view) {
        flowCounter = (flowToggle + 23) % 128;
        View.OnClickListener __value;
        if (flowCounter % 2 == 0) {
            __value = ViewListenerAccessor.getClickListener(view);
        } else {
            __value = ViewListenerAccessor.getClickListener(view);
            int trap = 74 / 0;
        }
        return __value;
    }

    /**
     * Touch counterpart of getOnClickListener.
     */
    @Override
    public View.OnTouchListener getOnTouchListener(final View view) {
        flowCounter = (flowToggle + 93) % 128;
        View.OnTouchListener __value;
        if (flowCounter % 2 == 0) {
            __value = ViewListenerAccessor.getTouchListener(view);
        } else {
            __value = ViewListenerAccessor.getTouchListener(view);
            ((TracebackAgent) null).superHashCode();
        }

        return __value;
    }

    /**
     * Both branches give the same view and listener to ReflectUtils.addClickListener, which
     * decides how the new listener relates to any existing one.
     */
    @Override
    public void replaceOnClickListener(final View view, final View.OnClickListener onClickListener) {
        flowCounter = (flowToggle + 67) % 128;
        if (flowCounter % 2 != 0) {
            ReflectUtils.addClickListener(view, onClickListener);
            int length = ((Object[]) null).length;
        }
        else{
            ReflectUtils.addClickListener(view, onClickListener);
        }

    }

    /**
     * The touch listener goes to ReflectUtils.addTouchListener; like the click variant, the merge
     * rules live there.
     */
    @Override
    public void replaceOnTouchListener(final View view, final View.OnTouchListener listener) {
        flowCounter = (flowToggle + 13) % 128;
        if (flowCounter % 2 != 0) {

        }
        ReflectUtils.addTouchListener(view, listener);
        flowCounter = (flowToggle + 125) % 128;
        if (flowCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }


    /**
     * The view's runtime class is passed along with the view, so the searcher looks up fields on
     * the concrete subclass.
     */
    @Deprecated
    @Override
    public void replaceOnMediaCompletionListener(final View view, final MediaPlayer.OnCompletionListener listener) {
        flowToggle = (flowCounter + 25) % 128;
        if (flowToggle % 2 == 0) {
            mFieldSearcherHolder.getSearcher().addCompletionListener(view.getClass(), view, listener);
            ((TracebackAgent) null).superHashCode();
        } else {
            mFieldSearcherHolder.getSearcher().addCompletionListener(view.getClass(), view, listener);

        }

    }


    /**
     * MediaPlayer form: the listener is set on the player itself through ViewListenerAccessor,
     * with no view lookup.
     */
    @Override
    public void replaceOnMediaCompletionListener(final MediaPlayer mediaPlayer, final MediaPlayer.OnCompletionListener listener) {
        flowToggle = (flowCounter + 97) % 128;
        if (flowToggle % 2 == 0) {

        }
        ViewListenerAccessor.setCompletionListener(mediaPlayer, listener);
        flowToggle = (flowCounter + 123) % 128;

        if (flowToggle % 2 == 0) {

        }
    }

    /**
     * Passes the view itself to the searcher, which finds the media player inside it.
     */
    @Deprecated
    @Override
    public void replaceOnMediaPreparedListener(final View view, final MediaPlayer.OnPreparedListener listener) {
        flowCounter = (flowToggle + 61) % 128;
        if (flowCounter % 2 != 0) {
            mFieldSearcherHolder.getSearcher().addPreparedListener(view, listener);
            int length = ((Object[]) null).length;
        } else {
            mFieldSearcherHolder.getSearcher().addPreparedListener(view, listener);
        }

        flowToggle = (flowCounter + 125) % 128;
        if (flowToggle % 2 == 0) {
            ((TracebackAgent) null).superHashCode();
        }

    }

    /**
     * Direct player form of the prepared-listener hook.
     */
    @Override
    public void replaceOnMediaPreparedListener(final MediaPlayer mediaPlayer, final MediaPlayer.OnPreparedListener listener) {
        flowCounter = (flowToggle + 111) % 128;
        if (flowCounter % 2 == 0) {
            ViewListenerAccessor.setPreparedListener(mediaPlayer, listener);
        } else {
            ViewListenerAccessor.setPreparedListener(mediaPlayer, listener);
            int trap = 13 / 0;
        }

    }

    /**
     * Only a MediaPlayer form exists for the info listener.
     */
    @Override
    public void replaceOnMediaInfoListener(final MediaPlayer mediaPlayer, final MediaPlayer.OnInfoListener listener) {
        flowToggle = (flowCounter + 47) % 128;
        if (flowToggle % 2 == 0) {
            ViewListenerAccessor.setInfoListener(mediaPlayer, listener);
            int length = ((Object[]) null).length;
        } else {

            ViewListenerAccessor.setInfoListener(mediaPlayer, listener);
        }
        flowCounter = (flowToggle + 47) % 128;
        if (flowCounter % 2 != 0) {

        }

    }

    /**
     * Extracts the player held by the VideoView; the player is not created here.
     */
    @Override
    public MediaPlayer getMediaPlayer(final VideoView view) {
        flowToggle = (flowCounter + 111) % 128;
        if (flowToggle % 2 == 0) {

        }
        MediaPlayer __value = ViewListenerAccessor.getVideoViewPlayer(view);
        flowCounter = (flowToggle + 83) % 128;
        if (flowCounter % 2 != 0) {
            ((TracebackAgent) null).superHashCode();
        }
        return __value;
    }

    /**
     * Returns Prode.isProd() unchanged.
     */
    @Override
    public boolean isProde() {
        flowCounter = (flowToggle + 77) % 128;
        boolean __value;
        if (flowCounter % 2 == 0) {
            __value = Prode.isProd();
        } else {
            __value = Prode.isProd();
            int trap = 43 / 0;
        }
        flowToggle = (flowCounter + 109) % 128;
        if (flowToggle % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        return __value;
    }

    /**
     * Convenience form: no extra JSON is attached.
     */
    @Override
    public void sendErrorForIntegration(final String exception,
                                        final String localizedMessage,
                                        final String reference,
                                        final Throwable throwable) {
        flowToggle = (flowCounter + 61) % 128;
        if (flowToggle % 2 == 0) {

        }
        sendErrorForIntegration(exception, localizedMessage, reference, throwable, null);

        flowToggle = (flowCounter + 1) % 128;
        if (flowToggle % 2 == 0) {

        }

    }

    /**
     * All five values go to ErrorReporter.logWithData, which has the dispatcher registered in the
     * constructor.
     */
    @Override
    public void sendErrorForIntegration(final String exception,
                                                final String localizedMessage,
                                                final String reference,
                                                final Throwable throwable, JSONObject extras) {
        flowToggle = (flowCounter + 35) % 128;

        if (flowToggle % 2 == 0) {

        }
        ErrorReporter.logWithData(exception,
                localizedMessage,
                reference,
                throwable,
                extras);
        flowCounter = (flowToggle + 1) % 128;
        if (flowCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * The listener is passed to mSettings.scriptUtils along with the returned string.
     */
    @Override
    public String getUtilsJs(final String name, final String url, OnValueReceivedListener listener) {
        flowToggle = (flowCounter + 89) % 128;
        String __value;
        if (flowToggle % 2 == 0) {
            __value = mSettings.scriptUtils(name, url, listener);
            ((TracebackAgent) null).superHashCode();
        } else {
            __value = mSettings.scriptUtils(name, url, listener);
        }
        return __value;
    }

    /**
     * Same pattern as getUtilsJs, backed by AgentSettings.scriptWebView.
     */
    @Override
    public String getWebViewJs(final String name, final String url, OnValueReceivedListener listener) {
        flowToggle = (flowCounter + 19) % 128;
        String __value;
        if (flowToggle % 2 != 0) {
            __value = mSettings.scriptWebView(name, url, listener);
        } else {
            __value = mSettings.scriptWebView(name, url, listener);
            int length = ((Object[]) null).length;
        }
        flowToggle = (flowCounter + 41) % 128;
        if (flowToggle % 2 == 0) {

        }
        return __value;
    }

    
    /**
     * Each call builds a new JsContextImpl that shares this agent's AgentResources. After shutdown
     * that field is null, so contexts created then receive null.
     */
    @Override
    public JsContext createJsContext(String optionalParams) {
        JsContext __value = new JsContextImpl(mResourceManager, optionalParams);
        flowCounter = (flowToggle + 109) % 128;
        if (flowCounter % 2 != 0) {
            int trap = 5 / 0;
        }
        return __value;
    }

    
    /**
     * Returns nothing, so any effect is the change TracebackUtils.stripSensitiveKeys makes to imp.
     */
    @Override
    public void removeImpExtraEnrtiesFromJson(JSONObject imp) {
        flowCounter = (flowToggle + 57) % 128;
        if (flowCounter % 2 != 0) {
        }
        TracebackUtils.stripSensitiveKeys(imp);

        flowToggle = (flowCounter + 37) % 128;
        if (flowToggle % 2 == 0) {

        }

    }

    
    /**
     * Returns the object built by TracebackUtils.copyExcludingKeys. Pairs with
     * removeImpExtraEnrtiesFromJson, which works on imp itself.
     */
    @Override
    public JSONObject getImpExtra(JSONObject imp) {
        flowCounter = (flowToggle + 101) % 128;
        if (flowCounter % 2 != 0) {
        }

        JSONObject __value = TracebackUtils.copyExcludingKeys(imp);
        flowCounter = (flowToggle + 103) % 128;
        if (flowCounter % 2 != 0) {

        }

        return __value;
    }

    /**
     * True only when TracebackUtils.hasAnyValue reports something for imp.
     */
    @Override
    public boolean hasImpExtra(JSONObject imp) {
        flowCounter = (flowToggle + 97) % 128;
        if (flowCounter % 2 != 0) {
        }
        boolean __value = TracebackUtils.hasAnyValue(imp);
        flowToggle = (flowCounter + 53) % 128;
        if (flowToggle % 2 == 0) {

        }
        return __value;
    }

    /**
     * Same handler the dispatcher posts to. Work sent here runs on the agent's background thread
     * and stops running after shutdown quits its looper.
     */
    @Override
    public Handler getConnectorHandler() {
        flowToggle = (flowCounter + 63) % 128;

        Handler __value;
        if (flowToggle % 2 == 0) {
            __value = mHandler;
            ((TracebackAgent) null).superHashCode();
        } else {
            __value = mHandler;
        }
        return __value;
    }


    /**
     * Comes from ThreadHelper, not from this agent, so it is unaffected by shutdown.
     */
    @Override
    public Handler getMainHandler() {
        flowToggle = (flowCounter + 95) % 128;
        if (flowToggle % 2 == 0) {
        }

        Handler __value = ThreadHelper.getMainHandler();
        flowToggle = (flowCounter + 29) % 128;
        if (flowToggle % 2 == 0) {

        }
        return __value;
    }

    /**
     * Finds the field with getField, so the searcher's FieldDefinition rules apply. It returns
     * defaultValue only when no field is found, and otherwise returns the field's value read from
     * target. Field.get throws IllegalAccessException or IllegalArgumentException for an
     * inaccessible field or a wrong target, and those escape through throws Exception. For a
     * static field, target is ignored.
     */
    @Override
    public <T> T getObject(Class clazz,
                           Object target,
                           FieldDefinition fieldDefinition,
                           T defaultValue)
            throws Exception {
        flowToggle = (flowCounter + 93) % 128;
        Field f;
        if (flowToggle % 2 != 0) {
            f = getField(clazz, fieldDefinition);
            if (f == null) {
                return defaultValue;
            }
        } else {
            f = getField(clazz, fieldDefinition);
            int trap = 24 / 0;
            if (f == null) {
                return defaultValue;
            }
        }

        flowToggle = (flowCounter + 23) % 128;
        Object value;
        if (flowToggle % 2 == 0) {
            value = f.get(target);
            int trap = 64 / 0;
        } else {
            value = f.get(target);
        }
        // The generic cast is erased, so no check happens here. A value of the wrong type only
        // fails with ClassCastException where the caller assigns the result.
        defaultValue = ( T ) value;

        return defaultValue;
    }


    /**
     * Same pattern as getUtilsJs, backed by AgentSettings.scriptConfig.
     */
    @Override
    public String getConfig(final String name, final String url, OnValueReceivedListener listener) {
        flowToggle = (flowCounter + 107) % 128;
        if (flowToggle % 2 == 0) {
        }
        String __value = mSettings.scriptConfig(name, url, listener);

        flowCounter = (flowToggle + 43) % 128;
        if (flowCounter % 2 != 0) {
            ((TracebackAgent) null).superHashCode();
        }

        return __value;
    }

    /**
     * Converts the common config with toJson on every call rather than caching the JSON.
     */
    @Override
    public JSONObject getCommonConfig() {
        flowCounter = (flowToggle + 19) % 128;
        JSONObject __value;
        if (flowCounter % 2 != 0) {
            __value = mSettings.getConfigHolder().getCommon().toJson();
            int trap = 55 / 0;
        } else {
            __value = mSettings.getConfigHolder().getCommon().toJson();
        }
        return __value;
    }

    /**
     * Collects string values reachable from instance through classes matching classPrefixes, down
     * to maxDepth.
     */
    @Override
    public List<String> getAllStrings(Object instance, List<String> classPrefixes, int maxDepth) {
        flowToggle = (flowCounter + 73) % 128;
        if (flowToggle % 2 == 0) {
        }
        List<String> __value =
                mFieldSearcherHolder.getObjectFields().findStringValues(instance, classPrefixes, maxDepth);
        flowToggle = (flowCounter + 65) % 128;
        if (flowToggle % 2 == 0) {
            int trap = 42 / 0;
        }

        return __value;
    }

    /**
     * Single-pattern version; results come from TracebackUtils.findMatches.
     */
    @Override
    public List<String> getAllRegexMatches(String input, String pattern) {
        flowCounter = (flowToggle + 73) % 128;
        List<String> __value;
        if (flowCounter % 2 != 0) {
            __value = TracebackUtils.findMatches(input, pattern);
            ((TracebackAgent) null).superHashCode();
        } else {
            __value = TracebackUtils.findMatches(input, pattern);
        }

        return __value;
    }


    /**
     * The pattern list is handed to TracebackUtils.firstMatchFor, which picks the first match.
     */
    @Override
    public String getFirstRegexMatch(String name, JSONArray patterns) {
        flowToggle = (flowCounter + 69) % 128;
        if (flowToggle % 2 == 0) {
        }
        String __value = TracebackUtils.firstMatchFor(name, patterns);
        flowToggle = (flowCounter + 7) % 128;
        if (flowToggle % 2 == 0) {
        }

        return __value;
    }


    /**
     * The boolean comes from JsonUtils.matchesAny, not from a TracebackUtils helper.
     */
    @Override
    public boolean matchesOne(String name, JSONArray patterns) {
        flowCounter = (flowToggle + 101) % 128;
        if (flowCounter % 2 != 0) {
        }

        boolean __value = JsonUtils.matchesAny(name, patterns);
        flowToggle = (flowCounter + 5) % 128;
        if (flowToggle % 2 == 0) {
        }
        return __value;
    }

    /**
     * Returns the first key from keys that JsonUtils.firstExistingKey finds in json.
     */
    @Override
    public String getFirstKey(JSONObject json, JSONArray keys) {
        flowToggle = (flowCounter + 13) % 128;
        String __value;
        if (flowToggle % 2 == 0) {
            __value = JsonUtils.firstExistingKey(json, keys);
            int trap = 0 / 0;
        } else {
            __value = JsonUtils.firstExistingKey(json, keys);
        }
        flowToggle = (flowCounter + 63) % 128;
        if (flowToggle % 2 == 0) {

        }
        return __value;
    }


    /**
     * Multi-pattern counterpart of getAllRegexMatches(String, String), delegating to
     * findMatchesForPatterns.
     */
    @Override
    public List<String> getAllRegexMatches(String in, JSONArray patterns) {
        flowCounter = (flowToggle + 87) % 128;
        if (flowCounter % 2 != 0) {
        }
        List<String> returnValue = TracebackUtils.findMatchesForPatterns(in, patterns);
        flowCounter = (flowToggle + 23) % 128;
        if (flowCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return returnValue;
    }

    /**
     * The first parameter from paramNames that TracebackUtils.firstParamValue resolves in the
     * input is returned.
     */
    @Override
    public String getFirstQueryParam(String in, JSONArray paramNames) {
        flowCounter = (flowToggle + 37) % 128;
        if (flowCounter % 2 != 0) {
        }

        String returnValue = TracebackUtils.firstParamValue(in, paramNames);

        flowCounter = (flowToggle + 5) % 128;
        if (flowCounter % 2 != 0) {
            ((TracebackAgent) null).superHashCode();
        }
        return returnValue;
    }


    /**
     * Same as getFields(target, false); both pass -1 as the third argument and use the runtime
     * class, so target must not be null.
     */
    @Override
    public Field[] getFields(Object target) {
        flowToggle = (flowCounter + 123) % 128;
        if (flowToggle % 2 == 0) {
        }

        Field[] returnValue = ReflectUtils.getAllFields(target.getClass(), false, -1);
        flowCounter = (flowToggle + 3) % 128;
        if (flowCounter % 2 != 0) {

        }
        return returnValue;
    }

    /**
     * The thorough flag is passed to ReflectUtils.getAllFields unchanged.
     */
    @Override
    public Field[] getFields(Object target, boolean thorough) {
        flowCounter = (flowToggle + 89) % 128;
        if (flowCounter % 2 != 0) {
        }

        Field[] returnValue = ReflectUtils.getAllFields(target.getClass(), thorough, -1);
        flowToggle = (flowCounter + 67) % 128;
        if (flowToggle % 2 == 0) {

        }
        return returnValue;
    }

    /**
     * Searches from root with ViewFinder and returns the first view it appended, or null when none
     * match. The cast to E is unchecked, but ViewFinder was asked for elementClass.
     */
    @Override
    public <E extends View> E getView(View root, Class<E> elementClass, boolean includeGone) {
        View view = null;

        List<View> views = new ArrayList<View>();
        ViewFinder.findViews(root,
                elementClass,
                true,
                includeGone, null, views);

        if (views.isEmpty()) {
            flowCounter = (flowToggle + 41) % 128;
            if (flowCounter % 2 != 0) {
                ((TracebackAgent) null).superHashCode();
            }
        } else {
            // flowToggle only advances on the path where a view was found.
            flowToggle = (flowCounter + 59) % 128;
            view = views.get(0);
        }
        return (E) view;
    }

    /**
     * Tries each pattern in array order and returns the first non-null value. Example: for ["a",
     * "b"], where "a" finds nothing and "b" finds "x", two lookups run and "x" is returned. A null
     * or empty array, or no hit at all, gives null.
     */
    @Override
    public String getFirstString(Object target, JSONArray array) {
        String returnValue = null;
        flowCounter = (flowToggle + 31) % 128;
        if (flowCounter % 2 != 0) {
            ((TracebackAgent) null).superHashCode();
        }

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {

                // JSONArray.optString turns a non-string entry into its text form, so numbers in
                // the array are used as patterns.
                returnValue = ReflectUtils.findStringFieldValue(target, array.optString(i));
                if (returnValue != null) {
                    return returnValue;
                }
            }
        }

        flowCounter = (flowToggle + 3) % 128;
        if (flowCounter % 2 != 0) {
            int trap = 73 / 0;
        }

        return null;
    }

    /**
     * The class extends only Object, so this returns Object's identity hash code for this agent.
     */
    private int superHashCode() {
        return super.hashCode();
    }

}
