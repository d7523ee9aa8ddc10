/*
 * Channel names as compile-time constants, each built from PREFIX plus a method name.
 * CosServiceBridge registers and clears handlers by these strings, and the example uses them to
 * route and label messages, so they must match what the Dart side uses exactly.
 */
package app.bridge;

/**
 * Names of the plugin's message channels, all under one prefix. Dart calls the plugin on the first
 * group; the plugin calls Dart on the second.
 */
public final class ChannelNames {
    /**
     * The example's messenger strips exactly this prefix to print short names, so every name must
     * start with it.
     */
    public static final String PREFIX = "app.bridge.";

    /**
     * The thirteen names onAttachedToEngine registers a handler for, each handler on its own
     * channel.
     */
    public static final String SET_MIN_LEVEL = PREFIX + "setMinLevel";
    public static final String RESET_LOGGER = PREFIX + "resetLogger";
    public static final String SET_CONSOLE_MIN_LEVEL = PREFIX + "setConsoleMinLevel";
    public static final String SET_CLOSE_BEACON = PREFIX + "setCloseBeacon";
    public static final String SET_FILE_MIN_LEVEL = PREFIX + "setFileMinLevel";
    public static final String APPLY_CONFIG = PREFIX + "applyConfig";
    public static final String SET_DEVICE_MODEL = PREFIX + "setDeviceModel";
    public static final String SET_APP_VERSION = PREFIX + "setAppVersion";
    public static final String SET_EXTRAS = PREFIX + "setExtras";
    public static final String SET_LOG_FILE_ENCRYPTION_KEY = PREFIX + "setLogFileEncryptionKey";
    public static final String GET_LOG_ROOT_DIR = PREFIX + "getLogRootDir";
    public static final String GET_OBJECT_URL = PREFIX + "getObjectUrl";
    public static final String REMOVE_SERVICE = PREFIX + "removeService";

    /**
     * The six names the example's TO_DART set treats as traffic from the plugin to Dart.
     */
    public static final String FETCH_CREDENTIALS = PREFIX + "fetchCredentials";
    public static final String FETCH_SCOPED_CREDENTIALS = PREFIX + "fetchScopedCredentials";
    public static final String REQUEST_FOR_KEY = PREFIX + "requestForKey";
    public static final String ON_PROGRESS = PREFIX + "onProgress";
    public static final String ON_STATE_CHANGED = PREFIX + "onStateChanged";
    public static final String ON_LOG = PREFIX + "onLog";

    private ChannelNames() {
    }
}
