package app.channel;

import java.util.List;

/**
 * Target of PageHostApiHandlers, handed in by whoever constructs the dispatcher.
 */
public interface PageHostApi {
    Object message(List<Object> args);
}
