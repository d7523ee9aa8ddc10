package cn.jiguang.commons.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map helpers.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class MapUtil {

    private MapUtil() {
    }

    /**
     * Returns the value under the key, or the creator's value after putIfAbsent. When two threads
     * race, both get the value that was stored first. A creator that throws, or returns null,
     * leaves the map unchanged and gives null.
     */
    public static Object getOrCreate(ConcurrentHashMap map, Object key, Callable creator) {
        Object value = map.get(key);
        if (value != null) {
            return value;
        }
        Object created;
        try {
            created = creator.call();
        } catch (Exception e) {
            return null;
        }
        if (created == null) {
            return null;
        }
        Object existing = map.putIfAbsent(key, created);
        return existing != null ? existing : created;
    }
}
