package app.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Same behaviour as ListResultCallback: kind 0 sends the String result at index 0. Other kinds
 * send [null] and accept only a null result. Errors send the wrapped error.
 */
final class VoidResultCallback implements AsyncResultCallback {
    public final int kind;
    final BasicMessageChannel.Reply<Object> callback;
    final ArrayList<Object> results;

    public VoidResultCallback(ArrayList results, BasicMessageChannel.Reply<Object> callback, int kind) {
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
                Void done = (Void) result;
                results.add(0, null);
                callback.reply(results);
                return;
        }
    }
}
