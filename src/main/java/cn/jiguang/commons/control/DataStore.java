package cn.jiguang.commons.control;

import cn.jiguang.commons.cache.CacheManager;
import cn.jiguang.commons.config.CacheModeHelper;

/**
 * Value for a config id: from memory, then from the persisted cache of the id's mode (file for
 * mode 2, preferences for the default mode, none for the memory-only modes 3 and 4), else read
 * fresh from the device. A forced read always goes to the device.
 */
class DataStore {

    DataStore() {
    }

    Object get(int configId, boolean force) {
        if (!force) {
            CacheManager cache = CacheManager.getInstance();
            Object value = cache.getMemory(configId);
            if (value == null) {
                int mode = CacheModeHelper.getMode(configId);
                if (mode == 2) {
                    value = cache.load(configId);
                } else if (mode != 3 && mode != 4) {
                    value = cache.getPersisted(configId);
                }
            }
            if (value != null) {
                return value;
            }
        }
        return DeviceDataCollector.getInstance().collect(configId, force);
    }
}
