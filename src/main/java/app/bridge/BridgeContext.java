package app.bridge;

import java.util.List;

/**
 * Asks Dart for credentials, unscoped or for a list of scopes. The consumer gets the
 * CredentialResult, or null when Dart answers null, an error or nothing, exactly once.
 */
public interface BridgeContext {
    void fetchCredentials(ResultConsumer consumer);

    void fetchScopedCredentials(List scopes, ResultConsumer consumer);
}
