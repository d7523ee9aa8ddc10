package session;

import java.util.List;

/**
 * Target of SessionHandlers, handed in by whoever constructs the dispatcher.
 */
public interface SessionApi {
    Object handle(List<Object> args);
}
