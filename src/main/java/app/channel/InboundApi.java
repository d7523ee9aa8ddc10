package app.channel;

import java.util.List;

/**
 * Target of InboundHandlers, handed in by whoever constructs the dispatcher.
 */
public interface InboundApi {
    Object handle(List<Object> args);
}
