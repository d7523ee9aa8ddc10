package commandapi;

import java.util.List;

/**
 * Target of CommandHostApiHandlers, handed in by whoever constructs the dispatcher.
 */
public interface CommandHostApi {
    Object send(List<Object> args);
    Object apply(List<Object> args);
}
