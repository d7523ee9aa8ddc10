/*
 * Runs one QueryHostApi call per handler and replies with a one-element list holding the result.
 * If the call throws any Error or RuntimeException, the handler replies with ErrorMapper's wrapped
 * form of it instead.
 */
package queryapi;

import app.bridge.ErrorMapper;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Calls QueryHostApi and replies [result] or the wrapped error; the message is not passed on.
 */
public final class QueryHostApiHandlers {
    public static void handleQuery(QueryHostApi api, BasicMessageChannel.Reply<Object> reply) {
        // add(0, ...) on the empty list makes the result its only element, so a null result is
        // still sent as [null].
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            wrapped.add(0, api.query());
        } catch (Error | RuntimeException e) {
            // Errors are caught along with runtime exceptions, so a reply is sent instead of the
            // failure reaching the channel.
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }

    public static void handleLookup(QueryHostApi api, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            wrapped.add(0, api.lookup());
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }
}
