package app.channel;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.CallbackRunnable;
import app.bridge.DeferredCallRunnable;

/**
 * Posts SSL errors and URL-loading requests to the main looper, where the static dispatch methods
 * hand them to the wrapped client. The wrapped client decides on the SSL error through its handler;
 * its answer to a request comes too late to override the load, so the WebView loads it.
 */
public final class WebViewSslClientRelay extends WebViewClient {
    private final WebViewClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewSslClientRelay(WebViewClient client) {
        this.client = client;
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        mainHandler.post(new CallbackRunnable(this, view, handler, error, 2));
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // DeferredCallRunnable takes the WebView as arg2 and the request as arg1.
        mainHandler.post(new DeferredCallRunnable(this, view, request, 2));
        return false;
    }

    public static void dispatchSslError(WebViewSslClientRelay relay, WebView view, SslErrorHandler handler, SslError error) {
        relay.client.onReceivedSslError(view, handler, error);
    }

    public static void dispatchRequestEvent(WebViewSslClientRelay relay, WebView view, WebResourceRequest request) {
        relay.client.shouldOverrideUrlLoading(view, request);
    }
}
