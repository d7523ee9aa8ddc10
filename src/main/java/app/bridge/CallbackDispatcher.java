package app.bridge;

import app.channel.PageHostApi;
import app.channel.PageHostApiHandlers;
import app.channel.ViewHostApi;
import app.channel.ViewHostApiHandlers;

import commandapi.CommandHostApi;
import commandapi.CommandHostApiHandlers;

import io.flutter.plugin.common.BasicMessageChannel;

import queryapi.QueryHostApi;
import queryapi.QueryHostApiHandlers;

import requestapi.RequestHostApi;
import requestapi.RequestHostApiHandlers;

import java.util.ArrayList;

import java8.util.concurrent.CompletableFuture;

/**
 * Role and target type depend on kind. Kind 0 wraps a CompletableFuture and is used as a
 * ResultConsumer. Kinds 1 to 5 are message handlers, and any other kind, 0 included, reaches the
 * ViewHostApi branch of onMessage.
 */
public final class CallbackDispatcher implements ResultConsumer, BasicMessageChannel.MessageHandler<Object> {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Passes the credential result to the future that a credential provider (session or
     * scope-limited) waits on.
     */
    @Override // app.bridge.ResultConsumer
    public final void onResult(Object result) {
        ((CompletableFuture) this.target).complete((CredentialResult) result);
    }

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        switch (kind) {
            // Removes the service registered under args[0]; replies [null] or the wrapped error.
            case 1:
                ServiceHandle serviceHandle = (ServiceHandle) target;
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                    ArrayList args = (ArrayList) message;
                    if (args == null) {
                        throw new AssertionError();
                    }
                    String serviceKey = (String) args.get(0);
                    if (serviceKey == null) {
                        throw new NullPointerException("serviceKeyArg unexpectedly null.");
                    }
                    ((CosServiceBridge) serviceHandle).removeService(serviceKey);
                    wrapped.add(0, null);
                } catch (Error | RuntimeException e) {
                    wrapped = ErrorMapper.wrapError(e);
                }
                reply.reply(wrapped);
                return;
            case 2:
                QueryHostApiHandlers.handleQuery((QueryHostApi) target, reply);
                return;
            case 3:
                CommandHostApiHandlers.handleSend((CommandHostApi) target, message, reply);
                return;
            case 4:
                RequestHostApiHandlers.handleRequest((RequestHostApi) target, message, reply);
                return;
            case 5:
                PageHostApiHandlers.handleMessage((PageHostApi) target, message, reply);
                return;
            // Every kind not listed above ends here and casts target to ViewHostApi.
            default:
                ViewHostApiHandlers.handleCall((ViewHostApi) target, message, reply);
                return;
        }
    }
}
