package registry;

import app.bridge.ErrorMapper;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Passes each message to RegistryApi and replies [result] or the wrapped error. Errors are caught
 * too, so a null message (AssertionError) is replied as an error, not thrown.
 */
public final class RegistryHandlers {
    public static void handle(RegistryApi api, Object messageArg, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ArrayList args = (ArrayList) messageArg;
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
