package app.channel;

import java.util.List;

/**
 * Target of ClientHostApiHandlers, handed in by whoever constructs the dispatcher.
 */
public interface ClientHostApi {
    Object message(List<Object> args);
}
