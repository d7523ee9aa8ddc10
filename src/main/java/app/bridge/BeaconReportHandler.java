package app.bridge;

import com.tencent.cos.xml.CosXmlBaseService;

import enums.ValueSet;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Handler chosen by kind: 0 sets the console minimum level. Any other kind sets whether COS
 * reporting is closed, from the Boolean in args[0]. Replies [null] or the wrapped error.
 */
public final class BeaconReportHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final int kind;
    public final BridgeHost target;

    public BeaconReportHandler(BridgeHost bridgeHost, int kind) {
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
                    ((CosServiceBridge) target).setConsoleMinLevel(minLevel);
                    levelResult.add(0, null);
                } catch (Error | RuntimeException e) {
                    levelResult = ErrorMapper.wrapError(e);
                }
                reply.reply(levelResult);
                return;
            default:
                ArrayList<Object> beaconResult = new ArrayList<>();
                try {
                    ArrayList args = (ArrayList) message;
                    if (args == null) {
                        throw new AssertionError();
                    }
                    Boolean isCloseBeacon = (Boolean) args.get(0);
                    if (isCloseBeacon == null) {
                        throw new NullPointerException("isCloseBeaconArg unexpectedly null.");
                    }
                    ((CosServiceBridge) target).getClass();
                    // Static field, so this applies to every CosXmlBaseService in the process, not
                    // only this bridge.
                    CosXmlBaseService.IS_CLOSE_REPORT = isCloseBeacon;
                    beaconResult.add(0, null);
                } catch (Error | RuntimeException e) {
                    beaconResult = ErrorMapper.wrapError(e);
                }
                reply.reply(beaconResult);
                return;
        }
    }
}
