/*
 * Checks that the two WebView client relays do not call the wrapped client when an event arrives.
 * Instead they post the event to the main looper, where it reaches the client with the same
 * arguments. The recording client appends each event's name and arguments in arrival order. One
 * idle of the looper must therefore deliver all four events in the order they were raised.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The relays post each WebView event to the main looper, which hands it to the wrapped client. */
@RunWith(RobolectricTestRunner.class)
public class WebViewRelayTest {
    private final List<List<Object>> events = new ArrayList<>();
    /**
     * Records every argument as received, so the final check shows each was passed through, not
     * replaced.
     */
    private final WebViewClient client = new WebViewClient() {
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            events.add(Arrays.asList("form", view, dontResend, resend));
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            events.add(Arrays.asList("url", view, url));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            events.add(Arrays.asList("ssl", view, handler, error));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            events.add(Arrays.asList("request", view, request));
            // The client returns true, but the relay's own answer, checked below, is false.
            return true;
        }
    };

    @Test
    public void relaysHandEachEventToTheWrappedClientOnTheMainLooper() {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        Message dontResend = Message.obtain();
        Message resend = Message.obtain();
        SslErrorHandler handler = new SslErrorHandler();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("to", "by", "from", "until"), "https://x.test");
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("equals") ? p == a[0] : null);

        WebViewClientRelay relay = new WebViewClientRelay(client);
        WebViewSslClientRelay sslRelay = new WebViewSslClientRelay(client);
        relay.onFormResubmission(view, dontResend, resend); // CallbackRunnable kind 1
        relay.onLoadResource(view, "https://x.test/a.png"); // DeferredCallRunnable kind 1
        sslRelay.onReceivedSslError(view, handler, error); // CallbackRunnable kind 2
        // The relay answers at once with false, before the client has run.
        assertFalse(sslRelay.shouldOverrideUrlLoading(view, request)); // DeferredCallRunnable kind 2
        // Nothing reaches the client until the main looper runs.
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Arrays.asList("form", view, dontResend, resend), Arrays.asList("url", view, "https://x.test/a.png"),
                Arrays.asList("ssl", view, handler, error), Arrays.asList("request", view, request)), events);
    }
}
