/*
 * Wraps a WebView's chrome callbacks so that a second client can watch every event without being
 * able to break it. Each override first calls guardedClient inside a try block and reports any
 * Exception through ErrorReporter.logError. It then hands the same arguments to wrappedClient, or
 * to the WebChromeClient default when that field is null. Only that second call's return value
 * reaches the WebView, so the guarded client can observe but never decide. The messages passed to
 * logError are rebuilt by decode from a character table and key that the static initializer sets
 * once, before any instance exists.
 */
package com.dralatec.traceback.events;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dralatec.traceback.WebChromeClientWrapper;

import java.nio.ByteBuffer;

/**
 * Forwards every callback first to the guarded client, reporting anything it throws,
 * and then to the wrapped client (or the default implementation when there is none).
 */
public final class WrappingWebChromeClient extends WebChromeClient implements WebChromeClientWrapper {
    /**
     * Packed character table from which decode cuts every message sent to logError; it is filled
     * once in the static initializer and only read afterwards.
     */
    private static char[] encodedStrings;
    /**
     * Multiplied by each character's position inside decode, so the same stored character yields
     * different output at different positions within a slice.
     */
    private static long decodeKey;
    /**
     * May be null: every callback tests it and falls back to the WebChromeClient default, and its
     * result is the one returned to the WebView.
     */
    private WebChromeClient wrappedClient;
    /**
     * Called first on every callback without a null check; if it is null, each call throws
     * NullPointerException inside the try block, which is an Exception and so is caught, reported,
     * and followed by normal delegation.
     */
    private WebChromeClient guardedClient;

    static {
        // Any Throwable, including the checked UnsupportedEncodingException that getBytes
        // declares, is passed through rethrowUnchecked so it escapes class initialization without
        // a throws clause.
        try {
            char[] chars = new char[1013];
            // ISO-8859-1 maps each character to exactly one byte, and asCharBuffer reads the bytes
            // in big-endian pairs, so every two bytes form one table character; 1013 matches the
            // largest slice end used below, 975 plus 38 in onShowFileChooser.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1013);
            // The table is published only after get has filled all 1013 positions, so decode never
            // sees a partly filled array.
            encodedStrings = chars;
            decodeKey = -1935772246671731451L;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Neither argument is checked here; a null wrappedClient is an expected case that selects the
     * default behaviour in every callback.
     */
    public WrappingWebChromeClient(WebChromeClient wrappedClient, WebChromeClient guardedClient) {
        this.wrappedClient = wrappedClient;
        this.guardedClient = guardedClient;
    }

    /**
     * Returns the delegate whose results the WebView receives, possibly null, never the guarded
     * client.
     */
    @Override
    public final WebChromeClient getWrappedWebChromeClient() {
        return wrappedClient;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Only Exception is caught: an Error from the guarded client propagates and skips the
        // delegation below, while any Exception is reported and the delegated call still runs.
        try {
            guardedClient.onProgressChanged(view, progress);
        } catch (Exception e) {
            // The first slice, offset 0 and length 31, is shared by every callback; the second is
            // specific to this one and starts at 31, right where the shared slice ends. The final
            // false is passed in every report in this class.
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 31, 38).intern(), e, false);
        }

        // Delegation runs whether the guarded call succeeded or failed, so the wrapped behaviour
        // is unaffected by the guarded client.
        if (wrappedClient != null) {
            wrappedClient.onProgressChanged(view, progress);
        } else {
            super.onProgressChanged(view, progress);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        try {
            guardedClient.onReceivedTitle(view, title);
        } catch (Exception e) {
            // Per-callback slices sit back to back in the table: the previous one ran from 31 for
            // 38 characters, ending at 69, where this one starts, and this one ends at 105 for
            // onReceivedIcon.
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 69, 36).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        try {
            guardedClient.onReceivedIcon(view, icon);
        } catch (Exception e) {
            // A nonzero key is XORed into every character of this slice, whereas the slices read
            // with '\0' come out with only the position term applied.
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\udb13', 105, 35).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        try {
            guardedClient.onReceivedTouchIconUrl(view, url, precomposed);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 140, 43).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onReceivedTouchIconUrl(view, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            guardedClient.onShowCustomView(view, callback);
        } catch (Exception e) {
            // Both onShowCustomView overloads report the same slice, offset 183 and length 37, so
            // their reports cannot be told apart by message.
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u45e5', 183, 37).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    @Override
    @Deprecated
    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        try {
            guardedClient.onShowCustomView(view, requestedOrientation, callback);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u45e5', 183, 37).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onShowCustomView(view, requestedOrientation, callback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public final void onHideCustomView() {
        try {
            guardedClient.onHideCustomView();
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 220, 37).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {
        try {
            // The guarded client's boolean is discarded; whether a new window is created depends
            // only on the wrapped client or the default.
            guardedClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\ub006', 257, 35).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        } else {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    @Override
    public final void onRequestFocus(WebView view) {
        try {
            guardedClient.onRequestFocus(view);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 292, 35).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onRequestFocus(view);
        } else {
            super.onRequestFocus(view);
        }
    }

    @Override
    public final void onCloseWindow(WebView view) {
        try {
            guardedClient.onCloseWindow(view);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u4874', 327, 34).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onCloseWindow(view);
        } else {
            super.onCloseWindow(view);
        }
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            // The guarded result is ignored here as in the other JavaScript dialog callbacks; only
            // the second call's answer tells the WebView whether the dialog was handled.
            guardedClient.onJsAlert(view, url, message, result);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u2433', 361, 30).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.onJsAlert(view, url, message, result);
        } else {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        try {
            guardedClient.onJsConfirm(view, url, message, result);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\uef0c', 391, 32).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.onJsConfirm(view, url, message, result);
        } else {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        try {
            guardedClient.onJsPrompt(view, url, message, defaultValue, result);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\ub245', 423, 31).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.onJsPrompt(view, url, message, defaultValue, result);
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        try {
            guardedClient.onJsBeforeUnload(view, url, message, result);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u64e9', 454, 37).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.onJsBeforeUnload(view, url, message, result);
        } else {
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    @Override
    @Deprecated
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize,
                                        long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        try {
            // Deprecated callbacks are forwarded the same way, so a platform that still delivers
            // them reaches both clients.
            guardedClient.onExceededDatabaseQuota(url, databaseIdentifier, quota,
                    estimatedDatabaseSize, totalQuota, quotaUpdater);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\uc44b', 491, 44).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onExceededDatabaseQuota(url, databaseIdentifier, quota,
                    estimatedDatabaseSize, totalQuota, quotaUpdater);
        } else {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
                    estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    @Deprecated
    public final void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        try {
            guardedClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 535, 45).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        try {
            guardedClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } catch (Exception e) {
            // This slice is the longest in the table at 55 characters, ending at 635, where the
            // hide-prompt slice of the same length begins.
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u3a95', 580, 55).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        try {
            guardedClient.onGeolocationPermissionsHidePrompt();
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 635, 55).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        try {
            guardedClient.onPermissionRequest(request);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 690, 40).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        try {
            guardedClient.onPermissionRequestCanceled(request);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 730, 48).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onPermissionRequestCanceled(request);
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }

    @Override
    @Deprecated
    public final boolean onJsTimeout() {
        try {
            guardedClient.onJsTimeout();
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 778, 32).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.onJsTimeout();
        } else {
            return super.onJsTimeout();
        }
    }

    @Override
    @Deprecated
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        try {
            // The two onConsoleMessage overloads share the slice at offset 810, length 37, as the
            // custom-view pair does.
            guardedClient.onConsoleMessage(message, lineNumber, sourceID);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u7df6', 810, 37).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onConsoleMessage(message, lineNumber, sourceID);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        try {
            // Only the wrapped or default result decides whether the message counts as handled;
            // the guarded client's answer is dropped.
            guardedClient.onConsoleMessage(consoleMessage);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u7df6', 810, 37).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.onConsoleMessage(consoleMessage);
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        try {
            // The guarded client's bitmap is discarded; the call is made only so that an exception
            // inside it gets reported.
            guardedClient.getDefaultVideoPoster();
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\ub22d', 847, 42).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public final View getVideoLoadingProgressView() {
        try {
            guardedClient.getVideoLoadingProgressView();
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\0', 889, 48).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.getVideoLoadingProgressView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public final void getVisitedHistory(ValueCallback<String[]> callback) {
        try {
            // The same callback object goes to both clients, so both have the chance to invoke it.
            guardedClient.getVisitedHistory(callback);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\ua7a1', 937, 38).intern(), e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.getVisitedHistory(callback);
        } else {
            super.getVisitedHistory(callback);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        try {
            // The guarded client receives the same filePathCallback, yet only the wrapped or
            // default return value tells the WebView whether a chooser is being shown.
            guardedClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\0', 0, 31).intern(), decode('\u3e3b', 975, 38).intern(), e, false);
        }

        if (wrappedClient != null) {
            return wrappedClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } else {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    // Rebuilds a string from a slice of the packed character table.
    private static String decode(char key, int offset, int length) {
        // For each position i, the output character is table[offset + i] XOR (i * decodeKey) XOR
        // key, with the product taken in long arithmetic and the result cut to its low 16 bits.
        // For example, at i = 0 the product is 0, so the first character is table[offset] XOR key,
        // and it is unchanged when key is '\0'. offset + length must not exceed 1013, or the array
        // read throws.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Multiplication binds tighter than XOR, so the product is formed first. Any long
            // overflow simply wraps, which is harmless because only the low 16 bits survive the
            // cast to char.
            chars[index] = (char) (int) (encodedStrings[offset + index] ^ index * decodeKey ^ key);
        }
        // A new String is built on every call; the callers' intern() returns one shared instance
        // per distinct message.
        return new String(chars);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler sees no checked
        // exception. The cast is erased at runtime, so the original Throwable is thrown unchanged,
        // and the method never returns normally even though its return type lets the caller write
        // throw.
        throw (T) thrown;
    }
}
