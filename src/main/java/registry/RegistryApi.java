package registry;

import java.util.List;

/**
 * Target of RegistryHandlers, handed in by whoever constructs the dispatcher.
 */
public interface RegistryApi {
    Object handle(List<Object> args);
}
