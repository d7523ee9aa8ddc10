package app.bridge;

import enums.ValueSet;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Handler chosen by kind: 0 sets the file minimum level. Any other kind applies a ConfigMessage
 * whose reply arrives asynchronously.
 */
public final class RequestConfigHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final int kind;
    public final BridgeHost target;

    public RequestConfigHandler(BridgeHost bridgeHost, int kind) {
        this.kind = kind;
        this.target = bridgeHost;
    }

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        switch (kind) {
            case 0:
                ArrayList<Object> levelResult = new ArrayList<>();
                try {
                    ArrayList args = (ArrayList) message;
                    if (args == null) {
                        throw new AssertionError();
                    }
                    // 0 marks a missing level
                    int minLevel = args.get(0) == null ? 0 : ValueSet.values(5)[((Integer) args.get(0)).intValue()];
                    // A null args[0] maps to 0 and is rejected here.
                    if (minLevel == 0) {
                        throw new NullPointerException("minLevelArg unexpectedly null.");
                    }
                    ((CosServiceBridge) target).setFileMinLevel(minLevel);
                    levelResult.add(0, null);
                } catch (Error | RuntimeException e) {
                    levelResult = ErrorMapper.wrapError(e);
                }
                reply.reply(levelResult);
                return;
            default:
                ArrayList configResult = new ArrayList();
                try {
                    ArrayList args = (ArrayList) message;
                    if (args == null) {
                        throw new AssertionError();
                    }
                    ConfigMessage configMessage = (ConfigMessage) args.get(0);
                    if (configMessage == null) {
                        throw new NullPointerException("configArg unexpectedly null.");
                    }
                    ((CosServiceBridge) target).applyConfig(configMessage, new ListResultCallback(configResult, reply, 0));
                    return;
                } catch (Error | RuntimeException e) {
                    // Only failures thrown synchronously by the steps above are replied here.
                    reply.reply(ErrorMapper.wrapError(e));
                    return;
                }
        }
    }
}
