package app.bridge;

import java.util.ArrayList;
import java.util.Map;

/**
 * Like ListResultCallback, but kinds other than 0 put the result as a Map at index 0. A null
 * result is sent as [null]. Kind 0 expects a String.
 */
final class MapResultCallback implements AsyncResultCallback {
    public final int kind;
    final v2.e_2 callback;
    final ArrayList<Object> results;

    public MapResultCallback(ArrayList results, v2.e_2 callback, int kind) {
        this.kind = kind;
        this.results = results;
        this.callback = callback;
    }

    @Override // app.bridge.AsyncResultCallback
    public final void error(Throwable error) {
        int kind = this.kind;
        v2.e_2 callback = this.callback;
        switch (kind) {
            case 0:
                callback.a(ErrorMapper.wrapError(error));
                return;
            default:
                callback.a(ErrorMapper.wrapError(error));
                return;
        }
    }

    @Override // app.bridge.AsyncResultCallback
    public final void success(Object result) {
        int kind = this.kind;
        v2.e_2 callback = this.callback;
        ArrayList<Object> results = this.results;
        switch (kind) {
            case 0:
                results.add(0, (String) result);
                callback.a(results);
                return;
            default:
                // Unchecked cast: a non-Map throws ClassCastException and no reply is sent. Entry
                // types are not checked.
                results.add(0, (Map) result);
                callback.a(results);
                return;
        }
    }
}
