package app.channel;

import java.util.List;

/**
 * Target of ViewHostApiHandlers, handed in by whoever constructs the dispatcher.
 */
public interface ViewHostApi {
    Object call(List<Object> args);
    Object secondaryCall(List<Object> args);
}
