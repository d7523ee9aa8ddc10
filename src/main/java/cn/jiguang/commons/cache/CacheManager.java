package cn.jiguang.commons.cache;

import app.channel2.DeviceOrientation;
import app.channel2.StateMapper;
import app.channel2.SystemUiMode;

import android.text.TextUtils;

import cn.jiguang.commons.config.CacheModeHelper;
import cn.jiguang.commons.config.ConfigManager;
import cn.jiguang.commons.model.CacheEntry;
import cn.jiguang.commons.model.DataConfig;
import cn.jiguang.commons.threadpool.PoolType;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.util.FileUtils;
import cn.jiguang.commons.util.ListCache;
import cn.jiguang.commons.util.PrefsCache;
import cn.jiguang.commons.util.SsidUtil;
import cn.jiguang.commons.log.Logger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Three-tier cache manager: in-memory {@link ConcurrentHashMap}, per-key
 * files (or {@link ListCache} for the list keys 1100 / 1110) and
 * SharedPreferences markers holding the valid duration and timestamp.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CacheManager {
    private CacheConfig config;
    /** cache id -> in-memory entry. */
    final ConcurrentHashMap<Integer, CacheEntry> entries;

    CacheManager() {
        this.config = new CacheConfig();
        this.entries = new ConcurrentHashMap<>();
    }

    /** Get the singleton instance. */
    public static CacheManager getInstance() {
        return CacheManagerHolder.INSTANCE;
    }

    public CacheEntry getEntry(int cacheKey) {
        return this.entries.get(cacheKey);
    }

    /**
     * List-type read path: ListCache holds the data, SharedPreferences holds
     * only the marker with timestamp and valid duration for the key.
     */
    private Object loadList(int i) {
        CacheEntry ent = this.readEntry(String.valueOf(i));
        if (ent == null || !ent.isValid()) {
            Logger.warn("CacheManager", "al expired:" + i);
            ListCache.remove(i);
            return null;
        }

        List list = ListCache.getList(i);
        if (list == null || list.isEmpty()) {
            Logger.warn("CacheManager", DeviceOrientation.newBuilder("", i, "").append(list == null ? "null" : "empty").toString());
            return null;
        }

        CacheEntry mem = this.entries.get(i);
        if (mem != null) {
            mem.update(null, ent.validDuration, ent.timestamp);
        } else {
            this.entries.put(i, new CacheEntry(null, ent.validDuration, ent.timestamp));
        }

        Logger.info("CacheManager", DeviceOrientation.newBuilder("al valid:", i, ":").append(list.size()).toString());
        return list;
    }

    /**
     * File-based read path.
     *
     *   1. Load the key's file payload.
     *   2. Check validity; expired entries are removed from disk and SP and treated as absent.
     *   3. Refresh the in-memory entry from the persisted marker, then return the payload.
     *
     * @return the file content for the key, or null if empty, expired or on error
     */
    private Object loadFile(int i) {
        try {
            String path = FileUtils.buildCacheFileName(i);
            String body = FileUtils.readFileText(path);
            if (TextUtils.isEmpty(body)) {
                Logger.info("CacheManager", "file empty:" + i);
                return null;
            }

            CacheEntry ent = this.readEntry(String.valueOf(i));
            if (ent == null || !ent.isValid()) {
                FileUtils.deleteFile(path);
                PrefsCache.getInstance().remove(String.valueOf(i));
                Logger.info("CacheManager", "file expired:" + i);
                return null;
            }

            CacheEntry mem = this.entries.get(i);
            if (mem != null) {
                mem.update(body, ent.validDuration, ent.timestamp);
            } else {
                this.entries.put(i, new CacheEntry(body, ent.validDuration, ent.timestamp));
            }

            Logger.info("CacheManager", "file valid:" + i);
            return body;
        } catch (Throwable t) {
            StateMapper.logThrowable(t, DeviceOrientation.newBuilder("file cache err:", i, ":"), "CacheManager");
            return null;
        }
    }

    /**
     * Write {@code data} to cache for the key, following the key's cache mode:
     * <ul>
     *   <li>Mode 0: memory + SP, synchronously.</li>
     *   <li>Otherwise the write goes through {@link #updateByType}; for the list keys
     *       in mode 2 the memory entry and SP marker are written first.</li>
     * </ul>
     * The TTL used is resolved via {@link #getCacheDuration(int, long)}.
     *
     * @param cid the cache ID
     * @param data the payload to cache
     */
    public void update(int cid, Object data) {
        try {
            long now = System.currentTimeMillis();
            int mode = CacheModeHelper.getMode(cid);
            long ttl = this.getCacheDuration(cid, this.config.ttl);
            if (mode != 0) {
                if (cid == 1100 || cid == 1110) {
                    ListCache.put(cid, (List) data);
                    if (mode == 2) {
                        CacheEntry ent = this.entries.get(cid);
                        if (ent != null) {
                            ent.update(null, ttl, now);
                        } else {
                            this.entries.put(cid, new CacheEntry(null, ttl, now));
                        }
                        PrefsCache.getInstance().putString(String.valueOf(cid), new CacheEntry(null, ttl, now).toJson());
                    }
                }
                this.updateByType(cid, data, mode, ttl, now);
            } else {
                this.updateMemoryAndSp(cid, data, ttl, now);
            }
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("update cache err:", cid, ":"), "CacheManager");
        }
    }

    /**
     * Asynchronous write: hands a {@link CacheWriteTask} to the device-info
     * pool, which updates memory, the file payload and the SP marker.
     */
    private void saveBulk(int cid, Object data, long dur, long ts) {
        try {
            CacheWriteTask task = new CacheWriteTask();
            task.setParams(cid, data, dur, ts);
            if (!ThreadPoolManager.getInstance().execute(task, PoolType.DEVICE_INFO)) {
                Logger.warn("CacheManager", "set bulk submit failed: cid=" + cid);
            }
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("set bulk err: cid=", cid, ":"), "CacheManager");
        }
    }

    /**
     * Memory-only update: replace the in-memory {@link CacheEntry} for
     * the key without touching SP or disk. An existing entry is updated in place.
     */
    private void updateMemory(int cacheKey, Object data, long validDuration, long timestamp) {
        try {
            CacheEntry ent = this.entries.get(cacheKey);
            if (ent != null) {
                ent.update(data, validDuration, timestamp);
            } else {
                this.entries.put(cacheKey, new CacheEntry(data, validDuration, timestamp));
            }
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("mem update err:", cacheKey, ":"), "CacheManager");
        }
    }

    /**
     * Synchronous memory + SharedPreferences update; no file is written.
     */
    private void updateMemoryAndSp(int i, Object data, long dur, long ts) {
        try {
            CacheEntry ent = this.entries.get(i);
            if (ent != null) {
                ent.update(data, dur, ts);
            } else {
                ent = new CacheEntry(data, dur, ts);
                this.entries.put(i, ent);
            }
            PrefsCache.getInstance().putString(String.valueOf(i), ent.toSpString());
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("sp+mem update err:", i, ":"), "CacheManager");
        }
    }

    /**
     * Writes the payload to the key's cache file and, if an entry is given,
     * stores its JSON marker in SharedPreferences. Failures are only logged.
     */
    public void saveFile(int i, String data, CacheEntry ent) {
        try {
            String path = FileUtils.buildCacheFileName(i);
            boolean ok = FileUtils.writeTextToFilesDir(path, data);
            if (ok) {
                if (ent != null) {
                    PrefsCache.getInstance().putString(String.valueOf(i), ent.toJson());
                    Logger.info("CacheManager", "file saved:" + i);
                }
            } else {
                Logger.warn("CacheManager", "file save failed:" + i);
            }
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("file save err:", i, ":"), "CacheManager");
        }
    }

    /**
     * Get cache valid duration for a given cache ID.
     * Returns custom cache time if configured, otherwise returns default duration.
     *
     * @param cid Cache ID
     * @param defaultDuration Default valid duration (ms)
     * @return Actual cache valid duration (ms)
     */
    private long getCacheDuration(int cid, long defaultDuration) {
        try {
            DataConfig ds = ConfigManager.getInstance().getConfig(cid);
            if (ds == null) return defaultDuration;
            long expiredConfig = ds.getExpiredTime();
            return expiredConfig < 0 ? defaultDuration : expiredConfig;
        } catch (Exception e) {
            Logger.error("CacheManager", "exp err:" + cid, e);
            return defaultDuration;
        }
    }

    /** Read a raw CacheEntry JSON string from SP for the given PrefsCache key. */
    private CacheEntry readEntry(String key) {
        try {
            String json = PrefsCache.getInstance().getString(key, null);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return CacheEntry.fromJson(json);
        } catch (Exception e) {
            // an unreadable marker counts as absent
            return null;
        }
    }

    /**
     * Update cache based on cache type:
     *   2       -> asynchronous write of memory, file and SP marker.
     *   3 / 4   -> memory only.
     *   default -> memory + SP.
     */
    public void updateByType(int cid, Object data, int type, long dur, long ts) {
        switch (type) {
            case 2:
                this.saveBulk(cid, data, dur, ts);
                break;
            case 3:
            case 4:
                this.updateMemory(cid, data, dur, ts);
                break;
            default:
                this.updateMemoryAndSp(cid, data, dur, ts);
        }
    }

    /**
     * Persistent read: list keys go through the list path, all others
     * through the file path.
     *
     * @param cid cache ID to load
     * @return the loaded payload Object, or null if not cached / not readable / expired
     */
    public Object load(int cid) {
        try {
            Object data;
            if (cid == 1100 || cid == 1110) {
                data = this.loadList(cid);
            } else {
                data = this.loadFile(cid);
            }
            Logger.info("CacheManager", data != null ? "file hit:" + cid : "file miss:" + cid);
            return data;
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("file err:", cid, ":"), "CacheManager");
            return null;
        }
    }

    public Object getMemory(int cacheKey) {
        try {
            CacheEntry ent = this.entries.get(cacheKey);
            if (ent != null && ent.isValid()) {
                if (1100 == cacheKey || 1110 == cacheKey) {
                    List list = ListCache.getList(cacheKey);
                    if (SsidUtil.isValid(list)) {
                        Logger.info("CacheManager", "get:" + cacheKey + "");
                        return list;
                    }
                } else {
                    Object json = ent.getData();
                    if (SsidUtil.isValid(json)) {
                        Logger.info("CacheManager", "get:" + cacheKey + "");
                        return json;
                    }
                }
            } else if (ent != null && !ent.isValid()) {
                // Invalid entry in memory: clean up
                this.entries.remove(cacheKey);
                if (1100 == cacheKey || 1110 == cacheKey) {
                    ListCache.remove(cacheKey);
                }
            }
            return null;
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("", cacheKey, ":"), "CacheManager");
            return null;
        }
    }

    public Object getPersisted(int i) {
        try {
            CacheEntry ent = this.readEntry(String.valueOf(i));
            if (ent == null || !ent.isValid()) {
                PrefsCache.getInstance().remove(String.valueOf(i));
                return null;
            }

            Object data = ent.getData();
            if (!SsidUtil.isValid(data)) {
                return null;
            }

            this.entries.put(i, ent);
            Logger.info("CacheManager", "get:" + i + "");
            return data;
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("sp err:", i, ":"), "CacheManager");
            return null;
        }
    }
}
