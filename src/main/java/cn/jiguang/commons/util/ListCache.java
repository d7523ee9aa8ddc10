package cn.jiguang.commons.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory holder of the list payloads (cache ids 1100 and 1110), keyed by cache id.
 */
@SuppressWarnings("rawtypes")
public final class ListCache {

    private static final ConcurrentHashMap<Integer, List> lists = new ConcurrentHashMap<>();

    private ListCache() {
    }

    /**
     * A null list removes the key.
     */
    public static void put(int key, List list) {
        if (list == null) {
            lists.remove(key);
        } else {
            lists.put(key, list);
        }
    }

    public static List getList(int key) {
        return lists.get(key);
    }

    public static void remove(int key) {
        lists.remove(key);
    }
}
