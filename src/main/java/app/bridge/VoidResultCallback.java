package app.bridge;

import java.util.ArrayList;

/**
 * Same behaviour as ListResultCallback: kind 0 sends the String result at index 0. Other kinds
 * send [null] and accept only a null result. Errors send the wrapped error.
 */
final class VoidResultCallback implements AsyncResultCallback {
    public final int kind;
    final v2.e_2 callback;
    final ArrayList<Object> results;

    public VoidResultCallback(ArrayList results, v2.e_2 callback, int kind) {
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
                Void done = (Void) result;
                results.add(0, null);
                callback.a(results);
                return;
        }
    }
}
