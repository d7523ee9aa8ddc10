package app.channel;

import java.util.List;

/**
 * Target of ConfigHandlers, handed in by whoever constructs the dispatcher.
 */
public interface ConfigApi {
    Object handle(List<Object> args);
}
