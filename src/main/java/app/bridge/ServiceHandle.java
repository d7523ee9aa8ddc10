package app.bridge;

import java.util.List;

/**
 * Target of BridgeHandlers.handle. The bridge has no such operation, so the default throws; an API
 * object handed in may override it.
 */
public interface ServiceHandle {
    default Object handle(List<Object> args) {
        throw new UnsupportedOperationException("handle is not supported by " + getClass().getName());
    }
}
