package app.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.channel.DartSender;

import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.logger.COSLogger;
import com.tencent.qcloud.core.logger.LogEntity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.concurrent.CompletableFuture;

/**
 * The plugin the Flutter engine attaches. Registers each handler on its own channel (names in
 * ChannelNames), keeps the services Dart configures by key, and sends to Dart through DartSender
 * on the main thread.
 */
public final class CosServiceBridge implements FlutterPlugin, BridgeHost, ServiceHandle, BridgeContext {
    private static final String LOG_DIR = "logs";

    private final Map<String, CosXmlBaseService> services = new ConcurrentHashMap<>();
    private final AtomicInteger serviceCount = new AtomicInteger();
    private final List<String> registered = new ArrayList<>();
    private Context context;
    private Handler mainHandler;
    private BinaryMessenger messenger;
    private DartSender dart;

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        messenger = binding.getBinaryMessenger();
        mainHandler = new Handler(Looper.getMainLooper());
        dart = new DartSender(messenger, MessageCodec.INSTANCE);
        COSLogger.setLogRootDir(new File(context.getFilesDir(), LOG_DIR).getPath());
        register(ChannelNames.SET_MIN_LEVEL, new LogLevelHandler(this, 0));
        register(ChannelNames.RESET_LOGGER, new LogLevelHandler(this, 1));
        register(ChannelNames.SET_CONSOLE_MIN_LEVEL, new BeaconReportHandler(this, 0));
        register(ChannelNames.SET_CLOSE_BEACON, new BeaconReportHandler(this, 1));
        register(ChannelNames.SET_FILE_MIN_LEVEL, new RequestConfigHandler(this, 0));
        register(ChannelNames.APPLY_CONFIG, new RequestConfigHandler(this, 1));
        register(ChannelNames.SET_DEVICE_MODEL, (message, reply) -> LoggerConfigHandlers.setDeviceModel(this, message, reply));
        register(ChannelNames.SET_APP_VERSION, (message, reply) -> LoggerConfigHandlers.setAppVersion(this, message, reply));
        register(ChannelNames.SET_EXTRAS, (message, reply) -> LoggerConfigHandlers.setExtras(this, message, reply));
        register(ChannelNames.SET_LOG_FILE_ENCRYPTION_KEY, (message, reply) -> LoggerConfigHandlers.setLogFileEncryptionKey(this, message, reply));
        register(ChannelNames.GET_LOG_ROOT_DIR, (message, reply) -> LoggerConfigHandlers.getLogRootDir(this, reply));
        register(ChannelNames.GET_OBJECT_URL, new ServiceDispatcher(0, this));
        register(ChannelNames.REMOVE_SERVICE, new CallbackDispatcher(1, this));
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        for (String name : registered) {
            new BasicMessageChannel<>(messenger, name, MessageCodec.INSTANCE).setMessageHandler(null);
        }
        registered.clear();
    }

    private void register(String name, BasicMessageChannel.MessageHandler<Object> handler) {
        new BasicMessageChannel<>(messenger, name, MessageCodec.INSTANCE).setMessageHandler(handler);
        registered.add(name);
    }

    public void setMinLevel(int level) {
        COSLogger.setMinLevel(level);
    }

    public void setConsoleMinLevel(int level) {
        COSLogger.setConsoleMinLevel(level);
    }

    public void setFileMinLevel(int level) {
        COSLogger.setFileMinLevel(level);
    }

    public void resetLogger() {
        COSLogger.resetLevels();
    }

    /**
     * Builds a service for config on a worker thread, registers it under a new key and passes the
     * key to callback.
     */
    public void applyConfig(ConfigMessage config, AsyncResultCallback callback) {
        new Thread(() -> {
            QCloudCredentialProvider provider = Boolean.TRUE.equals(config.getScopeLimited())
                    ? new ScopedCredentialProvider(this) : new MainThreadCredentialProvider(this);
            String key = String.valueOf(serviceCount.incrementAndGet());
            services.put(key, new CosXmlBaseService(config.getRegion(), provider));
            callback.success(key);
        }).start();
    }

    public void removeService(String serviceKey) {
        services.remove(serviceKey);
    }

    /**
     * Has the service under serviceKey make the signed URL of cosPath, on a worker thread: the
     * credential providers block while the main looper runs their request. query is appended to
     * the URL when given; credentials null means the service's provider supplies them.
     */
    public void getObjectUrl(String serviceKey, String bucket, String region, String cosPath, String query, CredentialResult credentials, AsyncResultCallback callback) {
        new Thread(() -> {
            CosXmlBaseService service = services.get(serviceKey);
            if (service == null) {
                callback.error(new IllegalArgumentException("No service registered under key " + serviceKey));
                return;
            }
            try {
                callback.success(service.getSignedObjectUrl(bucket, region, cosPath, query, credentials == null ? null : toSessionCredentials(credentials)));
            } catch (QCloudClientException | RuntimeException e) {
                callback.error(e);
            }
        }).start();
    }

    private static SessionQCloudCredentials toSessionCredentials(CredentialResult result) {
        return result.getStartTime() == null
                ? new SessionQCloudCredentials(result.getSecretId(), result.getSecretKey(), result.getToken(), result.getExpiredTime())
                : new SessionQCloudCredentials(result.getSecretId(), result.getSecretKey(), result.getToken(), result.getStartTime(), result.getExpiredTime());
    }

    @Override // app.bridge.BridgeContext
    public void fetchCredentials(ResultConsumer consumer) {
        dart.fetchCredentials(consumer);
    }

    @Override // app.bridge.BridgeContext
    public void fetchScopedCredentials(List scopes, ResultConsumer consumer) {
        dart.fetchScopedCredentials(scopes, consumer);
    }

    /** Main-thread step: asks Dart for the strings under key and completes future with them. */
    public static void requestForKey(CosServiceBridge bridge, String key, CompletableFuture future) {
        bridge.dart.requestForKey(key, future);
    }

    /** SDK-thread step: sends progress to Dart from the main thread. */
    public static void notifyProgress(long complete, long target, CosServiceBridge bridge, Long taskId, String path) {
        bridge.mainHandler.post(() -> bridge.dart.sendProgress(taskId, path, complete, target));
    }

    /** SDK-thread step: posts the state to the main thread, where notifyStateChanged sends it. */
    public static void handleStateChanged(CosServiceBridge bridge, TransferState state, Long taskId, String path) {
        bridge.mainHandler.post(new CallbackRunnable(bridge, path, taskId, state, 0));
    }

    /** Main-thread step: sends the state to Dart. */
    public static void notifyStateChanged(CosServiceBridge bridge, TransferState state, Long taskId, String path) {
        bridge.dart.sendStateChanged(taskId, path, state);
    }

    /** SDK-thread step: sends the log entry to Dart from the main thread, tagged with key. */
    public static void handleLog(CosServiceBridge bridge, LogEntity entity, Long key) {
        bridge.mainHandler.post(() -> bridge.dart.sendLog(key, entity));
    }
}
