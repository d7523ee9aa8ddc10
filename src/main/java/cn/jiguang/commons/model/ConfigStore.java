package cn.jiguang.commons.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * GPS settings handed to GpsLocator.requestLocation, e.g. "gps_update_interval" (ms) and
 * "gps_update_distance" (m). A key not put reads as 0.
 */
public class ConfigStore {

    private final ConcurrentHashMap<String, Long> values = new ConcurrentHashMap<>();

    public ConfigStore put(String key, long value) {
        values.put(key, value);
        return this;
    }

    public long getLong(String key) {
        Long value = values.get(key);
        return value != null ? value : 0L;
    }
}
