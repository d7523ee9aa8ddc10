package app.channel;

import java.util.List;

/**
 * Target of ControlHandlers, handed in by whoever constructs the dispatcher.
 */
public interface ControlApi {
    Object handle(List<Object> args);
}
