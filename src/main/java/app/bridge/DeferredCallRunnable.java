package app.bridge;

import app.channel.WebViewClientRelay;
import app.channel.WebViewSslClientRelay;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java8.util.concurrent.CompletableFuture;

/**
 * Deferred call chosen by kind. Kind 0 takes arg2 as the key and arg1 as the future. Kind 2 takes
 * arg2 as the WebView and arg1 as the request.
 */
public final class DeferredCallRunnable implements Runnable {
    public final Object arg1;
    public final Object arg2;
    public final int kind;
    public final Object target;

    /**
     * Parameters come as target, arg2, arg1, kind, not in field-number order.
     */
    public DeferredCallRunnable(Object target, Object arg2, Object arg1, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg2 = arg2;
        this.arg1 = arg1;
    }

    /**
     * Fixes kind 1, with arg1 the WebView and arg2 the URL.
     */
    public DeferredCallRunnable(WebViewClientRelay relay, WebView webView, String url) {
        this.kind = 1;
        this.target = relay;
        this.arg1 = webView;
        this.arg2 = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CosServiceBridge.requestForKey((CosServiceBridge) this.target, (String) this.arg2, (CompletableFuture) this.arg1);
                return;
            case 1:
                WebViewClientRelay.dispatchUrlEvent((WebViewClientRelay) this.target, (WebView) this.arg1, (String) this.arg2);
                return;
            default:
                WebViewSslClientRelay.dispatchRequestEvent((WebViewSslClientRelay) this.target, (WebView) this.arg2, (WebResourceRequest) this.arg1);
                return;
        }
    }
}
