package app.channel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.CallbackRunnable;
import app.bridge.DeferredCallRunnable;

/**
 * Posts form resubmissions and loaded resources to the main looper, where the static dispatch
 * methods hand them to the wrapped client.
 */
public final class WebViewClientRelay extends WebViewClient {
    private final WebViewClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewClientRelay(WebViewClient client) {
        this.client = client;
    }

    @Override // android.webkit.WebViewClient
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        mainHandler.post(new CallbackRunnable(this, view, dontResend, resend, 1));
    }

    @Override // android.webkit.WebViewClient
    public void onLoadResource(WebView view, String url) {
        mainHandler.post(new DeferredCallRunnable(this, view, url));
    }

    public static void dispatchFormResubmission(WebViewClientRelay relay, WebView view, Message dontResend, Message resend) {
        relay.client.onFormResubmission(view, dontResend, resend);
    }

    public static void dispatchUrlEvent(WebViewClientRelay relay, WebView view, String url) {
        relay.client.onLoadResource(view, url);
    }
}
