package app.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Sends one reply per call. Success inserts the result at index 0 of the caller's list; error
 * sends the wrapped error instead. Kind 0 expects a String; other kinds ignore the value and send
 * [null].
 */
final class ListResultCallback implements AsyncResultCallback {
    public final int kind;
    final BasicMessageChannel.Reply<Object> callback;
    final ArrayList<Object> results;

    public ListResultCallback(ArrayList<Object> results, BasicMessageChannel.Reply<Object> callback, int kind) {
        this.kind = kind;
        this.results = results;
        this.callback = callback;
    }

    @Override // app.bridge.AsyncResultCallback
    public final void error(Throwable error) {
        switch (kind) {
            case 0:
                callback.reply(ErrorMapper.wrapError(error));
                return;
            default:
                callback.reply(ErrorMapper.wrapError(error));
                return;
        }
    }

    @Override // app.bridge.AsyncResultCallback
    public final void success(Object result) {
        switch (kind) {
            case 0:
                results.add(0, (String) result);
                callback.reply(results);
                return;
            default:
                // Only null passes this cast; any other object throws ClassCastException before a
                // reply is sent.
                Void done = (Void) result;
                results.add(0, null);
                callback.reply(results);
                return;
        }
    }
}
