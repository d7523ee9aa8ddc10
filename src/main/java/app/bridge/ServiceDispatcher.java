package app.bridge;

import app.channel.ClientHostApi;
import app.channel.ClientHostApiHandlers;
import app.channel.ManagerHostApi;
import app.channel.ManagerHostApiHandlers;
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

/**
 * Handler chosen by kind: 0 builds an object URL, and 2 to 6 delegate to the listed handlers. Kind
 * 1 or any unlisted kind reaches default, whose position in the switch does not change which case
 * matches.
 */
public final class ServiceDispatcher implements BasicMessageChannel.MessageHandler<Object> {
    public final int kind;
    public final Object target;

    public ServiceDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        switch (kind) {
            case 0:
                final ServiceHandle serviceHandle = (ServiceHandle) target;
                ArrayList<Object> urlResult = new ArrayList<>();
                try {
                    ArrayList args = (ArrayList) message;
                    if (args == null) {
                        throw new AssertionError();
                    }
                    String serviceKey = (String) args.get(0);
                    if (serviceKey == null) {
                        throw new NullPointerException("serviceKeyArg unexpectedly null.");
                    }
                    String bucket = (String) args.get(1);
                    if (bucket == null) {
                        throw new NullPointerException("bucketArg unexpectedly null.");
                    }
                    // Region, args[4] and the credentials in args[5] are passed on unchecked and
                    // may be null. Only service key, bucket and path are required.
                    String region = (String) args.get(2);
                    String cosPath = (String) args.get(3);
                    if (cosPath == null) {
                        throw new NullPointerException("cosPathArg unexpectedly null.");
                    }
                    ((CosServiceBridge) serviceHandle).getObjectUrl(serviceKey, bucket, region, cosPath, (String) args.get(4), (CredentialResult) args.get(5), new StringResultCallback(urlResult, reply));
                    return;
                } catch (Error | RuntimeException e) {
                    // Only failures thrown while checking arguments or calling getObjectUrl are
                    // replied here.
                    reply.reply(ErrorMapper.wrapError(e));
                    return;
                }
            default:
                ViewHostApiHandlers.handleSecondaryCall((ViewHostApi) target, message, reply);
                return;
            case 2:
                QueryHostApiHandlers.handleLookup((QueryHostApi) target, reply);
                return;
            case 3:
                CommandHostApiHandlers.handleApply((CommandHostApi) target, message, reply);
                return;
            case 4:
                RequestHostApiHandlers.handleFollowUp((RequestHostApi) target, message, reply);
                return;
            case 5:
                ClientHostApiHandlers.handleMessage((ClientHostApi) target, message, reply);
                return;
            case 6:
                ManagerHostApiHandlers.handleMessage((ManagerHostApi) target, message, reply);
                return;
        }
    }
}
