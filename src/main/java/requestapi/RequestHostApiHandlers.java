package requestapi;

import app.bridge.ErrorMapper;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Passes each message to RequestHostApi and replies [result] or the wrapped error. Errors are caught
 * too, so a null message (AssertionError) is replied as an error, not thrown.
 */
public final class RequestHostApiHandlers {
    public static void handleRequest(RequestHostApi api, Object messageArg, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ArrayList args = (ArrayList) messageArg;
            if (args == null) {
                throw new AssertionError();
            }
            wrapped.add(0, api.request(args));
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }

    public static void handleFollowUp(RequestHostApi api, Object messageArg, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ArrayList args = (ArrayList) messageArg;
            if (args == null) {
                throw new AssertionError();
            }
            wrapped.add(0, api.followUp(args));
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }
}
