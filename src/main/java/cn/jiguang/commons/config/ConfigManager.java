package cn.jiguang.commons.config;

import cn.jiguang.commons.model.ConfigData;
import cn.jiguang.commons.model.DataConfig;
import cn.jiguang.commons.threadpool.ThreadPoolManager;

/**
 * Keeps the DataConfig list last loaded by its {@link ConfigLoader} and answers lookups by config
 * id. A request runs a {@link ConfigLoadTask} on the default pool.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    // reloads from the network once an hour at most
    final ConfigLoader loader = new ConfigLoader("ConfigManager", 3600000L);

    ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * The DataConfig with the given id, or null when the last loaded list has none. Before any
     * load, the stored list is read first.
     */
    public DataConfig getConfig(int id) {
        ConfigData data = loader.cachedConfig.get();
        if (data == null) {
            loader.load();
            data = loader.cachedConfig.get();
        }
        return data == null ? null : data.getConfig(id);
    }

    /**
     * Delivers the config to the consumer: the cached one at once, a fresh one when the reload
     * interval has passed or nothing is cached.
     */
    public void requestConfig(ConfigConsumer<ConfigData> consumer) {
        ThreadPoolManager.getInstance().execute(new ConfigLoadTask(loader, consumer));
    }
}
