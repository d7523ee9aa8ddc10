package app.bridge;

import enums.ValueSet;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Handler chosen by kind: 0 sets the logger minimum level from args[0], any other kind resets the
 * logger. The reply is [null] on success, else the list ErrorMapper.wrapError builds.
 */
public final class LogLevelHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final int kind;
    public final BridgeHost target;

    public LogLevelHandler(BridgeHost bridgeHost, int kind) {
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
                    // A null args[0] maps to 0, so this check also catches it. A non-Integer or
                    // out-of-range index throws, and that is replied as an error.
                    if (minLevel == 0) {
                        throw new NullPointerException("minLevelArg unexpectedly null.");
                    }
                    ((CosServiceBridge) target).setMinLevel(minLevel);
                    levelResult.add(0, null);
                } catch (Error | RuntimeException e) {
                    levelResult = ErrorMapper.wrapError(e);
                }
                reply.reply(levelResult);
                return;
            default:
                ArrayList<Object> resetResult = new ArrayList<>();
                try {
                    ((CosServiceBridge) target).resetLogger();
                    resetResult.add(0, null);
                } catch (Error | RuntimeException e) {
                    resetResult = ErrorMapper.wrapError(e);
                }
                reply.reply(resetResult);
                return;
        }
    }
}
