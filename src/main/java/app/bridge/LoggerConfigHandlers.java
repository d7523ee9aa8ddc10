package app.bridge;

import com.tencent.qcloud.core.logger.COSLogger;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Static handlers that pass logger settings to COSLogger. The target is cast and getClass called
 * only so that a null or non-CosServiceBridge target fails; the settings themselves are
 * process-wide statics. Errors are caught too, so a null message (AssertionError) or a short or
 * mistyped argument list is replied as an error, not thrown.
 */
public final class LoggerConfigHandlers {
    public static void setDeviceModel(BridgeHost target, Object messageArg, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ArrayList args = (ArrayList) messageArg;
            if (args == null) {
                throw new AssertionError();
            }
            String deviceModel = (String) args.get(0);
            if (deviceModel == null) {
                throw new NullPointerException("deviceModelArg unexpectedly null.");
            }
            ((CosServiceBridge) target).getClass();
            COSLogger.setDeviceModel(deviceModel);
            wrapped.add(0, null);
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }

    public static void setAppVersion(BridgeHost target, Object messageArg, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ArrayList args = (ArrayList) messageArg;
            if (args == null) {
                throw new AssertionError();
            }
            String appVersion = (String) args.get(0);
            if (appVersion == null) {
                throw new NullPointerException("appVersionArg unexpectedly null.");
            }
            ((CosServiceBridge) target).getClass();
            COSLogger.setAppVersion(appVersion);
            wrapped.add(0, null);
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }

    public static void setExtras(BridgeHost target, Object messageArg, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ArrayList args = (ArrayList) messageArg;
            if (args == null) {
                throw new AssertionError();
            }
            // Unchecked cast: only the map itself is checked, not whether its keys and values are
            // Strings.
            Map<String, String> extras = (Map) args.get(0);
            if (extras == null) {
                throw new NullPointerException("extrasArg unexpectedly null.");
            }
            ((CosServiceBridge) target).getClass();
            COSLogger.setExtras(extras);
            wrapped.add(0, null);
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }

    public static void setLogFileEncryptionKey(BridgeHost target, Object messageArg, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ArrayList args = (ArrayList) messageArg;
            if (args == null) {
                throw new AssertionError();
            }
            // Key is args[0] and IV is args[1]. Both must be non-null, and their lengths are not
            // checked here before reaching COSLogger.
            byte[] key = (byte[]) args.get(0);
            if (key == null) {
                throw new NullPointerException("keyArg unexpectedly null.");
            }
            byte[] iv = (byte[]) args.get(1);
            if (iv == null) {
                throw new NullPointerException("ivArg unexpectedly null.");
            }
            ((CosServiceBridge) target).getClass();
            COSLogger.setLogFileEncryptionKey(key, iv);
            wrapped.add(0, null);
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }

    /**
     * Takes no arguments; replies [dir] with whatever getLogRootDir returns, null included.
     */
    public static void getLogRootDir(BridgeHost target, BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            ((CosServiceBridge) target).getClass();
            wrapped.add(0, COSLogger.getLogRootDir());
        } catch (Error | RuntimeException e) {
            wrapped = ErrorMapper.wrapError(e);
        }
        reply.reply(wrapped);
    }
}
