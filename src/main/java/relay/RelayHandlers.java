package relay;

import app.bridge.ErrorMapper;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Calls RelayApi and replies [result] or the wrapped error; the message is not passed on.
 */
public final class RelayHandlers {
    public static void handle(RelayApi api, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            wrapped.add(0, api.handle());
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }
}
