package app.bridge;

/**
 * Completion of an operation that replies later: success with its value, or the error.
 */
public interface AsyncResultCallback {
    void success(Object result);

    void error(Throwable error);
}
