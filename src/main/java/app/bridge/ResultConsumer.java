package app.bridge;

/**
 * Receives one result, possibly null.
 */
public interface ResultConsumer {
    void onResult(Object result);
}
