/*
 * Adapts a ServiceHandle to a channel handler, replying with a one-element list that holds
 * handle's result, or with ErrorMapper's error list.
 */
package app.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Passes the argument list to ServiceHandle.handle and replies [result] or the wrapped error.
 */
public final class BridgeHandlers {
    public static void handle(ServiceHandle api, Object messageArg, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ArrayList args = (ArrayList) messageArg;
            // A null message ends here and a non-list message ends at the cast; both get an error
            // reply.
            if (args == null) {
                throw new AssertionError();
            }
            wrapped.add(0, api.handle(args));
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }
}
