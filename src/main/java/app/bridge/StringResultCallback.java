package app.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Sends [result] as a String on success, or the wrapped error on failure; one reply per call.
 */
final class StringResultCallback implements AsyncResultCallback {
    final ArrayList<Object> results;
    final BasicMessageChannel.Reply<Object> callback;

    StringResultCallback(ArrayList<Object> results, BasicMessageChannel.Reply<Object> callback) {
        this.results = results;
        this.callback = callback;
    }

    @Override // app.bridge.AsyncResultCallback
    public final void error(Throwable error) {
        this.callback.reply(ErrorMapper.wrapError(error));
    }

    @Override // app.bridge.AsyncResultCallback
    public final void success(Object result) {
        results.add(0, (String) result);
        this.callback.reply(results);
    }
}
