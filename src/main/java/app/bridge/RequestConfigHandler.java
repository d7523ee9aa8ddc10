package app.bridge;

import enums.EnumOrdinals;

import java.util.ArrayList;

/**
 * Handler chosen by kind: 0 sets the file minimum level. Any other kind applies a ConfigMessage
 * whose reply arrives asynchronously.
 */
public final class RequestConfigHandler implements v2.d_2 {
    public final int kind;
    public final BridgeHost target;

    public RequestConfigHandler(BridgeHost bridgeHost, int kind) {
        this.kind = kind;
        this.target = bridgeHost;
    }

    @Override // v2.d_2
    public final void e(Object message, v2.e_2 reply) {
        final BridgeHost bridgeHost = this.target;
        switch (kind) {
            case 0:
                ArrayList<Object> levelResult = new ArrayList<>();
                try {
                    ArrayList args = (ArrayList) message;
                    if (args == null) {
                        throw new AssertionError();
                    }
                    // 0 marks a missing level
                    int minLevel = args.get(0) == null ? 0 : EnumOrdinals.of(5)[((Integer) args.get(0)).intValue()];
                    // A null args[0] maps to 0 and is rejected here.
                    if (minLevel == 0) {
                        throw new NullPointerException("minLevelArg unexpectedly null.");
                    }
                    ((CosServiceBridge) bridgeHost).setFileMinLevel(minLevel);
                    levelResult.add(0, null);
                } catch (Error | RuntimeException e) {
                    levelResult = ErrorMapper.wrapError(e);
                }
                reply.a(levelResult);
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
                    ((CosServiceBridge) bridgeHost).applyConfig(configMessage, new ListResultCallback(configResult, reply, 0));
                    return;
                } catch (Error | RuntimeException e2) {
                    // Only failures thrown synchronously by the steps above are replied here.
                    reply.a(ErrorMapper.wrapError(e2));
                    return;
                }
        }
    }
}
