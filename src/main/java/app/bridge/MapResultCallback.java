package app.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Like ListResultCallback, but kinds other than 0 put the result as a Map at index 0. A null
 * result is sent as [null]. Kind 0 expects a String.
 */
final class MapResultCallback implements AsyncResultCallback {
    public final int kind;
    final BasicMessageChannel.Reply<Object> callback;
    final ArrayList<Object> results;

    public MapResultCallback(ArrayList results, BasicMessageChannel.Reply<Object> callback, int kind) {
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
                // Unchecked cast: a non-Map throws ClassCastException and no reply is sent. Entry
                // types are not checked.
                results.add(0, (Map) result);
                callback.reply(results);
                return;
        }
    }
}
