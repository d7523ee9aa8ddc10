// Stand-in for the object-storage SDK's process-wide logger settings: keeps each setting it is
// given and returns it. Levels run 1..5, lowest to highest; resetLevels puts them back to 1.
package com.tencent.qcloud.core.logger;

import java.util.HashMap;
import java.util.Map;

public final class COSLogger {
    public static final int START_LEVEL = 1;

    private static int minLevel = START_LEVEL;
    private static int consoleMinLevel = START_LEVEL;
    private static int fileMinLevel = START_LEVEL;
    private static String deviceModel;
    private static String appVersion;
    private static Map<String, String> extras = new HashMap<>();
    private static byte[] logFileKey;
    private static byte[] logFileIv;
    private static String logRootDir;

    private COSLogger() {
    }

    public static void setMinLevel(int level) {
        minLevel = level;
    }

    public static int getMinLevel() {
        return minLevel;
    }

    public static void setConsoleMinLevel(int level) {
        consoleMinLevel = level;
    }

    public static int getConsoleMinLevel() {
        return consoleMinLevel;
    }

    public static void setFileMinLevel(int level) {
        fileMinLevel = level;
    }

    public static int getFileMinLevel() {
        return fileMinLevel;
    }

    public static void resetLevels() {
        minLevel = START_LEVEL;
        consoleMinLevel = START_LEVEL;
        fileMinLevel = START_LEVEL;
    }

    public static void setDeviceModel(String model) {
        deviceModel = model;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setExtras(Map<String, String> values) {
        extras = new HashMap<>(values);
    }

    public static Map<String, String> getExtras() {
        return extras;
    }

    public static void setLogFileEncryptionKey(byte[] key, byte[] iv) {
        logFileKey = key;
        logFileIv = iv;
    }

    public static byte[] getLogFileEncryptionKey() {
        return logFileKey;
    }

    public static byte[] getLogFileEncryptionIv() {
        return logFileIv;
    }

    public static void setLogRootDir(String dir) {
        logRootDir = dir;
    }

    /** The directory log files go to, or null before one is set. */
    public static String getLogRootDir() {
        return logRootDir;
    }
}
