package app.channel;

import java.util.List;

/**
 * Target of OutboundHandlers, handed in by whoever constructs the dispatcher.
 */
public interface OutboundApi {
    Object handle(List<Object> args);
}
