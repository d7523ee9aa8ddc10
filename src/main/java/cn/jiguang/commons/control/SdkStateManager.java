/*
 * Keeps the SDK's shared session state in one process-wide instance. Identity and credential
 * values (uid, regId, appKey, password, channel, core version) are persisted through PrefsCache.
 * The foreground, connection, auth and platform-type flags live only in memory. updateConfig is
 * where this class writes that state from a Bundle, and the getters read it back. A clock offset
 * is derived from the stored serverTime/loginTime pair and used to stamp outgoing reports in
 * server seconds before reportData and sendAction hand them to ReportSender.
 */
package cn.jiguang.commons.control;

import app.channel2.IpStackMode;
import app.channel2.SystemUiMode;

import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.commons.config.CoreConfig;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.report.ReportSender;
import cn.jiguang.commons.util.PrefsCache;
import cn.jpush.android.local.JPushConstants;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class SdkStateManager {

    /**
     * Cached result of getJpushVersionName, volatile so a value set on one thread is seen by
     * others. An empty string counts as not cached.
     */
    private volatile String sdkVersionName;
    /**
     * In-memory copies of the persisted serverTime/loginTime pair, treated as milliseconds. Both
     * stay zero until getServerTimeOffset first finds a complete pair in PrefsCache.
     */
    private volatile long serverTime;
    private volatile long loginTime;
    private AtomicBoolean foreground = new AtomicBoolean();
    private AtomicBoolean connected = new AtomicBoolean();
    /**
     * Starts true, so isAuthenticated reports true until an update carries auth=false.
     */
    private AtomicBoolean authenticated = new AtomicBoolean(true);
    /**
     * Set only by updateConfig when a serverTime arrives. A pair loaded from PrefsCache after a
     * restart leaves it false.
     */
    private AtomicBoolean timeSynced = new AtomicBoolean(false);
    private AtomicReference platformType = new AtomicReference();

    SdkStateManager() {
    }

    public static SdkStateManager getInstance() {
        return SdkStateManagerHolder.instance;
    }

    // Difference between server time and local time at login, cached after the first lookup.
    private long getServerTimeOffset() {
        // Both halves must be non-zero. Otherwise serverTime 5000 with loginTime 0 would add 5000
        // ms to every stamp.
        if (serverTime != 0 && loginTime != 0) {
            return serverTime - loginTime;
        }
        PrefsCache prefsCache = PrefsCache.getInstance();
        long serverTime = prefsCache.getLong("serverTime", 0L);
        long loginTime = prefsCache.getLong("loginTime", 0L);
        // A zero result is not cached, so until both keys exist every call rereads PrefsCache and
        // callers fall back to the plain local clock.
        if (loginTime != 0 && serverTime != 0) {
            this.serverTime = serverTime;
            this.loginTime = loginTime;
            return serverTime - loginTime;
        } else {
            return 0;
        }
    }

    public String getAppKey() {
        return PrefsCache.getInstance().getString("appKey", "");
    }

    public String getChannel() {
        return PrefsCache.getInstance().getString("KEY_CHANNEL", "");
    }

    public int getJversion() {
        return PrefsCache.getInstance().getInt("jversion", 0);
    }

    public String getJversionName() {
        return PrefsCache.getInstance().getString("jversion_name", "");
    }

    public String getJpushVersionName() {
        // Empty counts as unset, so an empty result from a disabled config or a failed lookup is
        // retried on the next call.
        if (!TextUtils.isEmpty(sdkVersionName)) {
            return sdkVersionName;
        }
        try {
            if (!CoreConfig.getInstance().isEnabled()) {
                return "";
            }
            // Reads the public static SDK_VERSION_NAME by reflection, passing null to get because
            // the field is static. A missing field throws NoSuchFieldException, which is caught
            // below.
            sdkVersionName = (String) JPushConstants.class.getField("SDK_VERSION_NAME").get(null);
            if (sdkVersionName == null) {
                sdkVersionName = "";
            }
            return sdkVersionName;
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("get jpush sdk version name failed: "), "SDKStateManager");
            sdkVersionName = "";
            return "";
        }
    }

    public boolean isForeground() {
        return foreground.get();
    }

    public boolean isAuthenticated() {
        return authenticated.get();
    }

    public boolean isTimeSynced() {
        return timeSynced.get();
    }

    public String getPassword() {
        return PrefsCache.getInstance().getString("password", "");
    }

    public long getRtime() {
        return PrefsCache.getInstance().getLong("rtime", 0L);
    }

    public long getServerTime() {
        long time = System.currentTimeMillis();
        long offset = getServerTimeOffset();
        // Adds the offset to the local clock and truncates to whole seconds: local 10,000 ms with
        // offset 2,500 gives 12,500 / 1000 = 12.
        return (time + offset) / 1000;
    }

    public void sendAction(Bundle extras, String action) {
        // A null Bundle is replaced so the action key can always be set. A non-null one is
        // modified in place, so the caller sees the added key.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("action", action);
        ReportSender.dispatchAction(extras);
    }

    public void reportData(JSONObject data, String type) {
        if (data == null) {
            return;
        }
        try {
            // Mutates the caller's JSONObject, and put overwrites any existing type or timestamp
            // values.
            data.put("type", type);
            // app_list reports carry the server-second timestamp under it, and every other type
            // uses itime.
            String timeKey = TextUtils.equals(type, "app_list") ? "it" : "itime";
            data.put(timeKey, getServerTime());
            Logger.info("SDKStateManager", "report data: " + data.toString());
            ReportSender.sendReport(data);
        } catch (Throwable t) {
            Logger.error("SDKStateManager", "report failed: " + t.getMessage());
        }
    }

    public long getUid() {
        return PrefsCache.getInstance().getLong("uid", 0);
    }

    /**
     * Applies whichever known keys the Bundle holds and leaves state for absent keys untouched.
     * Each key has its own try block, so a failure on one does not stop the rest.
     */
    public void updateConfig(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Logger.info("SDKStateManager", "updateConfig: " + bundle.keySet());
        // Bundle.getLong returns 0 rather than throwing when the stored value is not a long, so a
        // uid put as an int is saved as 0.
        if (bundle.containsKey("uid")) {
            try {
                long val = bundle.getLong("uid");
                PrefsCache.getInstance().putLong("uid", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_UID: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("regId")) {
            try {
                String val = bundle.getString("regId");
                PrefsCache.getInstance().putString("regId", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_REG_ID: "), "SDKStateManager");
            }
        }
        // Kept only in memory, not in PrefsCache, so it is lost when the process ends.
        if (bundle.containsKey("KEY_PLATFORM_TYPE")) {
            try {
                byte val = bundle.getByte("KEY_PLATFORM_TYPE");
                platformType.set(val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_PLATFORM_TYPE: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("KEY_PLATFORM_REGID")) {
            try {
                String val = bundle.getString("KEY_PLATFORM_REGID");
                PrefsCache.getInstance().putString("KEY_PLATFORM_REGID", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_PLATFORM_REGID: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("serverTime")) {
            try {
                // loginTime is stamped with the local clock when the server time is applied, so
                // serverTime - loginTime later gives the server's lead over this device.
                timeSynced.set(true);
                long val = bundle.getLong("serverTime");
                PrefsCache.getInstance().putLong("serverTime", val);
                PrefsCache.getInstance().putLong("loginTime", System.currentTimeMillis());
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_SERVER_TIME: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("password")) {
            try {
                String val = bundle.getString("password");
                PrefsCache.getInstance().putString("password", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_PASSWORD: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("appKey")) {
            try {
                String val = bundle.getString("appKey");
                PrefsCache.getInstance().putString("appKey", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_APP_KEY: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("jversion")) {
            try {
                int val = bundle.getInt("jversion");
                PrefsCache.getInstance().putInt("jversion", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_JCORE_VERSION: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("jversion_name")) {
            try {
                String val = bundle.getString("jversion_name");
                PrefsCache.getInstance().putString("jversion_name", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_JCORE_VERSION_NAME: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("jpush_version")) {
            try {
                String val = bundle.getString("jpush_version");
                PrefsCache.getInstance().putString("jpush_version", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_JPUSH_VERSION: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("isForeground")) {
            try {
                boolean val = bundle.getBoolean("isForeground");
                foreground.set(val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_FOREGROUND: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("connected")) {
            try {
                boolean val = bundle.getBoolean("connected");
                connected.set(val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_CONNECTED: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("KEY_CHANNEL")) {
            try {
                String val = bundle.getString("KEY_CHANNEL");
                PrefsCache.getInstance().putString("KEY_CHANNEL", val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_CHANNEL: "), "SDKStateManager");
            }
        }
        if (bundle.containsKey("auth")) {
            try {
                boolean val = bundle.getBoolean("auth");
                authenticated.set(val);
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("Error processing KEY_AUTH: "), "SDKStateManager");
            }
        }
    }

    /**
     * Same conversion as getServerTime, but for a caller-supplied local timestamp: 4,000 ms with
     * offset -1,500 gives 2,500 / 1000 = 2 seconds.
     */
    public long toServerSeconds(long localTimeMs) {
        long offset = getServerTimeOffset();
        long serverTimeMs = localTimeMs + offset;
        return serverTimeMs / 1000;
    }
}
