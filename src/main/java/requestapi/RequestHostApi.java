package requestapi;

import java.util.List;

/**
 * Target of RequestHostApiHandlers, handed in by whoever constructs the dispatcher.
 */
public interface RequestHostApi {
    Object request(List<Object> args);
    Object followUp(List<Object> args);
}
