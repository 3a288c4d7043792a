/*
 * Declares the services a connector gets from the agent, which DralatecConnector receives in its
 * constructor. They cover ad event dispatch, frame callbacks, the connector and main handlers, and
 * JSON copying and matching. They also cover reflective field search described by FieldDefinition,
 * view and media listener replacement, and fetching scripts and configs reported through
 * OnValueReceivedListener. Many overloads narrow one operation with extra parameters, as
 * getFirstFieldOfType does.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dralatec.traceback.events.AdEventDispatcher;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent a connector works with: ad events, threads, JSON, reflection and view helpers.
 */
public interface IAgent {

    void shutdown();

    AdEventDispatcher getAdEventSender();

    /**
     * Each registered FrameListener gets onFrame with the frame time in nanoseconds for every
     * frame drawn. To stop those calls, pass the same instance to removeFrameListener.
     */
    void setupFrameListener(FrameListener listener);

    void removeFrameListener(FrameListener listener);

    @Deprecated
    Activity getCurrentActivity();

    WebView getAdWebViewFromActivity(Activity activity, int minIdentifier, String maxClassName);

    /**
     * The overloads with purgeSensitiveEntries let the caller choose whether sensitive entries are
     * left out. copyJSONObject returns the copy, while copyJSONEntries returns nothing and writes
     * into target.
     */
    JSONObject copyJSONObject(JSONObject sourceJsonObject);

    JSONObject copyJSONObject(JSONObject sourceJsonObject, boolean purgeSensitiveEntries);

    void copyJSONEntries(JSONObject source, JSONObject target);

    void copyJSONEntries(JSONObject source, JSONObject target, boolean purgeSensitiveEntries);

    String extractPackageNameFromString(String input);

    String getFirstString(Object target, String matchRegex);

    String getFirstString(Class target, String matchRegex);

    Field getFirstFieldWithPrefix(Class clazz, String prefix);

    <T> Field getFirstFieldOfType(Object target, Class<T> type);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type, boolean searchInSuperclass);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int superLevelLimit, int modifiersToInclude);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type, boolean searchInSuperclass, int superLevelLimit, int modifiersToInclude);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int skipFields);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int skipFields, boolean searchInSuperclass);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int skipFields, int superLevelLimit, int modifiersToInclude);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int skipFields, boolean searchInSuperclass, int superLevelLimit, int modifiersToInclude);

    <T> Field getFirstFieldOfType(Class clazz, Class<T> type, int skipFields, boolean searchInSuperclass, int superLevelLimit, int modifiersToInclude, boolean searchForExactType, int modifiersToExclude);

    <T> Field getField(Class clazz, FieldDefinition fieldDefinition);

    /**
     * Takes the same FieldDefinition as getField but returns a List of fields where getField
     * returns a single Field.
     */
    List<Field> getFields(Class clazz, FieldDefinition fieldDefinition);

    /**
     * The builder interface sets only the type to find. The other FieldDefinition settings are
     * protected fields whose Java defaults are 0, false and an empty typesToIgnore list.
     */
    FieldDefinitionBuilder createFieldDefBuilder();

    Field[] combineFields(Field[] fields1, Field[] fields2);

    long currentTimeInMilis();

    JSONObject getLastTouch();

    String getQueryParameter(String url, String param);

    List<String> getAllUrlsFromHtml(String contents, String urlRegex);

    int versionCompare(String version1, String version2);

    <T> ObjectField<T> createObjectField(Field field, Object forObject);

    <T> ObjectField<T> getObjectField(Object obj, ObjectFieldChecker fieldChecker, FieldGetter getter, List<String> classPrefixes, int maxDepth);

    <T> ObjectField<T> getObjectField(Object obj, ObjectFieldChecker fieldChecker, FieldGetter getter, List<String> classPrefixes, int maxDepth, boolean followWeakReferences);

    boolean isViewVisible(View view);

    View.OnClickListener getOnClickListener(View view);

    View.OnTouchListener getOnTouchListener(View view);

    void replaceOnClickListener(View view, View.OnClickListener onClickListener);

    void replaceOnTouchListener(View view, View.OnTouchListener listener);

    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaCompletionListener(MediaPlayer mediaPlayer, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener);

    void replaceOnMediaPreparedListener(MediaPlayer mediaPlayer, MediaPlayer.OnPreparedListener listener);

    void replaceOnMediaInfoListener(MediaPlayer mediaPlayer, MediaPlayer.OnInfoListener listener);

    MediaPlayer getMediaPlayer(VideoView view);

    boolean isProde();

    void sendErrorForIntegration(String tag, String message, String prefix, Throwable throwable);

    void sendErrorForIntegration(String tag, String message, String prefix, Throwable throwable, JSONObject extras);

    /**
     * Like getWebViewJs and getConfig, this returns a String and also takes an
     * OnValueReceivedListener, whose onValueReceived(key, value) delivers the value once fetched.
     */
    String getUtilsJs(String name, String url, OnValueReceivedListener listener);

    String getWebViewJs(String name, String url, OnValueReceivedListener listener);

    /**
     * The JsCallback's onError is empty by default, so a failed callFunction goes unnoticed unless
     * the callback overrides it.
     */
    JsContext createJsContext(String optionalParams);

    void removeImpExtraEnrtiesFromJson(JSONObject imp);

    JSONObject getImpExtra(JSONObject imp);

    boolean hasImpExtra(JSONObject imp);

    /**
     * A Runnable posted to either Handler runs on that Handler's looper thread. Wrapping it in a
     * SafeRunnable sends anything safeRun throws to onThrowableCaught instead of that thread.
     */
    Handler getConnectorHandler();

    Handler getMainHandler();

    <T> T getObject(Class clazz, Object target, FieldDefinition fieldDefinition, T defaultValue) throws Exception;

    String getConfig(String name, String url, OnValueReceivedListener listener);

    JSONObject getCommonConfig();

    List<String> getAllStrings(Object instance, List<String> classPrefixes, int maxDepth);

    List<String> getAllRegexMatches(String input, String pattern);

    /**
     * getFirstRegexMatch and matchesOne take the same name and JSONArray pair, so one pattern
     * array can feed both.
     */
    String getFirstRegexMatch(String name, JSONArray patterns);

    boolean matchesOne(String name, JSONArray patterns);

    String getFirstKey(JSONObject json, JSONArray keys);

    List<String> getAllRegexMatches(String in, JSONArray patterns);

    String getFirstQueryParam(String in, JSONArray paramNames);

    Field[] getFields(Object target);

    Field[] getFields(Object target, boolean thorough);

    <E extends View> E getView(View root, Class<E> elementClass, boolean includeGone);

    String getFirstString(Object target, JSONArray array);
}
