package app.bridge;

import app.channel.WebViewClientRelay;
import app.channel.WebViewSslClientRelay;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.tencent.cos.xml.transfer.TransferState;

/**
 * Deferred call chosen by kind. Arguments are stored untyped and cast only in run, so a mismatched
 * kind and argument set fails there with ClassCastException.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public CallbackRunnable(Object target, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Argument order is reversed: arg3 is the state, arg2 the task id, arg1 the path.
                CosServiceBridge.notifyStateChanged((CosServiceBridge) this.target, (TransferState) this.arg3, (Long) this.arg2, (String) this.arg1);
                return;
            case 1:
                WebViewClientRelay.dispatchFormResubmission((WebViewClientRelay) this.target, (WebView) this.arg1, (Message) this.arg2, (Message) this.arg3);
                return;
            default:
                WebViewSslClientRelay.dispatchSslError((WebViewSslClientRelay) this.target, (WebView) this.arg1, (SslErrorHandler) this.arg2, (SslError) this.arg3);
                return;
        }
    }
}
