package app.channel;

import java.util.List;

/**
 * Target of StatusHandlers, handed in by whoever constructs the dispatcher.
 */
public interface StatusApi {
    Object handle(List<Object> args);
}
