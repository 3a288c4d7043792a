package com.dralatec.traceback.events;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hooks one web view and tells its listeners what happens in it: the command URLs it is sent
 * to, its other navigations, the pages it finishes loading and the console messages of its
 * chrome client. The view's own clients keep working: the holder puts a client in front of
 * its WebViewClient and a {@link WrappingWebChromeClient} in front of its WebChromeClient.
 * Each view is hooked once; all trackers of the view share its holder.
 */
final class WebViewHolder {

    /** The holder of each hooked view */
    private static Map<WebView, WebViewHolder> holders = new WeakHashMap<WebView, WebViewHolder>();

    // The view and the chrome client set on it are only weakly held, so that the map keeps no view alive.
    private final WeakReference<WebView> webView;
    private WeakReference<WrappingWebChromeClient> wrapper;
    private final String commandPrefix;
    private final List<WebViewListener> listeners = new ArrayList<WebViewListener>();
    private boolean active;

    private WebViewHolder(WebView webView, String commandPrefix, boolean active) {
        this.webView = new WeakReference<WebView>(webView);
        this.commandPrefix = commandPrefix;
        this.active = active;
    }

    /**
     * Returns the holder of the view, hooking the view the first time.
     *
     * @param webView       the view
     * @param commandPrefix the start of the URLs that carry commands
     * @param active        whether the page the view shows now counts as loaded
     */
    static WebViewHolder create(WebView webView, String commandPrefix, boolean active) {
        WebViewHolder holder = holders.get(webView);
        if (holder == null) {
            holder = new WebViewHolder(webView, commandPrefix, active);
            holder.hook(webView);
            holders.put(webView, holder);
        } else if (active) {
            holder.active = true;
        }
        return holder;
    }

    void addListener(WebViewListener listener) {
        listeners.add(listener);
    }

    void removeListener(WebViewListener listener) {
        listeners.remove(listener);
    }

    WebView getWebView() {
        return webView.get();
    }

    /** The chrome client this holder set on the view */
    WrappingWebChromeClient getWrapper() {
        return wrapper.get();
    }

    /** Whether a page is loaded in the view, so a script can run in it */
    boolean isActive() {
        return active;
    }

    // Puts the holder's clients in front of the view's own ones.
    private void hook(WebView view) {
        WrappingWebChromeClient chromeClient = new WrappingWebChromeClient(view.getWebChromeClient(),
                new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        WebView view = getWebView();
                        for (WebViewListener listener : new ArrayList<WebViewListener>(listeners)) {
                            listener.onChromeEvent(view, consoleMessage.message());
                        }
                        return false;
                    }

                    @Override
                    public void onPermissionRequest(PermissionRequest request) {
                        // the view's own client grants or denies the request
                    }
                });
        wrapper = new WeakReference<WrappingWebChromeClient>(chromeClient);
        view.setWebChromeClient(chromeClient);
        view.setWebViewClient(new HookClient(view.getWebViewClient()));
    }

    /**
     * Sees every URL the view is sent to and every page it finishes, and passes all calls on to
     * the view's own client.
     */
    private final class HookClient extends WebViewClient {

        private final WebViewClient client;

        HookClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            List<WebViewListener> current = new ArrayList<WebViewListener>(listeners);

            // A command is handled here and not loaded
            if (url.startsWith(commandPrefix)) {
                for (WebViewListener listener : current) {
                    listener.handleUrlCommand(view, url, url.substring(commandPrefix.length()));
                }
                return true;
            }

            for (WebViewListener listener : current) {
                listener.onNavigate(view, url, request.hasGesture());
            }
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);

            active = true;
            for (WebViewListener listener : new ArrayList<WebViewListener>(listeners)) {
                listener.onLayoutChanged(view);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            client.onPageCommitVisible(view, url);
        }

        @Override
        @Deprecated
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return client.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return client.shouldInterceptRequest(view, request);
        }

        @Override
        @Deprecated
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            client.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            client.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            client.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            client.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            client.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return client.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            client.onUnhandledKeyEvent(view, event);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            client.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            client.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return client.onRenderProcessGone(view, detail);
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType,
                                      SafeBrowsingResponse callback) {
            client.onSafeBrowsingHit(view, request, threatType, callback);
        }
    }
}
