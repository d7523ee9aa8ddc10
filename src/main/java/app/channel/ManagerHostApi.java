package app.channel;

import java.util.List;

/**
 * Target of ManagerHostApiHandlers, handed in by whoever constructs the dispatcher.
 */
public interface ManagerHostApi {
    Object message(List<Object> args);
}
