package cn.jiguang.commons.config;

import android.text.TextUtils;

import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.ConfigData;
import cn.jiguang.commons.util.PrefsCache;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

/**
 * Loads the DataConfig list: from PrefsCache ({@link #load}) or from the config server through
 * the active config request ({@link #runTask}), which also stores it.
 */
class ConfigLoader {

    final String tag;
    final long interval;
    final AtomicLong lastRunTime = new AtomicLong();
    final AtomicReference<ConfigData> cachedConfig = new AtomicReference<>();
    /** Set to make the next task skip the cached config and load from the network. */
    final AtomicBoolean skipNext = new AtomicBoolean();

    ConfigLoader(String tag, long interval) {
        this.tag = tag;
        this.interval = interval;
    }

    /**
     * Reads the stored list and its load time; leaves {@link #cachedConfig} as it is when nothing
     * is stored.
     */
    void load() {
        try {
            PrefsCache sp = PrefsCache.getInstance();
            String raw = sp.getString("cfg_list", "");
            if (TextUtils.isEmpty(raw)) {
                return;
            }
            cachedConfig.set(new ConfigData(new JSONArray(raw)));
            lastRunTime.set(sp.getLong("cfg_time", 0L));
            Logger.info(tag, "stored config loaded");
        } catch (Throwable e) {
            Logger.warn(tag, "load stored config failed: " + e.getMessage());
        }
    }

    /**
     * Fetches the config reply, keeps and stores its DataConfig list and hands it to the
     * consumer. A failed request or a reply without a list leaves the cached config and does not
     * call the consumer.
     */
    static void runTask(ConfigLoader loader, ConfigConsumer<ConfigData> consumer) {
        try {
            String resp = ActiveConfigManager.fetchConfig();
            loader.lastRunTime.set(System.currentTimeMillis());
            ConfigData data = ConfigData.fromResponse(ActiveConfigManager.parseResponse(resp));
            if (data == null) {
                Logger.info(loader.tag, "no config from network");
                return;
            }
            loader.cachedConfig.set(data);
            PrefsCache sp = PrefsCache.getInstance();
            sp.putString("cfg_list", data.toJson());
            sp.putLong("cfg_time", loader.lastRunTime.get());
            Logger.info(loader.tag, "config loaded: " + data);
            consumer.accept(data);
        } catch (Throwable e) {
            Logger.warn(loader.tag, "config load failed: " + e.getMessage());
        }
    }
}
