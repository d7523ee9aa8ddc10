package app.bridge;

import java.util.ArrayList;

/**
 * Sends [result] as a String on success, or the wrapped error on failure; one reply per call.
 */
final class StringResultCallback implements AsyncResultCallback {
    final ArrayList<Object> results;
    final v2.e_2 callback;

    StringResultCallback(ArrayList<Object> results, v2.e_2 callback) {
        this.results = results;
        this.callback = callback;
    }

    @Override // app.bridge.AsyncResultCallback
    public final void error(Throwable error) {
        this.callback.a(ErrorMapper.wrapError(error));
    }

    @Override // app.bridge.AsyncResultCallback
    public final void success(Object result) {
        ArrayList<Object> results = this.results;
        results.add(0, (String) result);
        this.callback.a(results);
    }
}
