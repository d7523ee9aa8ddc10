/*
 * Runs on a pool thread after CacheManager.saveBulk fills its parameters. It updates the
 * CacheManager singleton's shared entry map, writes the payload file for non-list keys, and then
 * stores the entry's JSON in SharedPreferences.
 */
package cn.jiguang.commons.cache;

import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.CacheEntry;
import cn.jiguang.commons.util.PrefsCache;

/**
 * Background write for {@link CacheManager}: updates the in-memory entry,
 * saves the file payload for non-list keys and stores the SP marker.
 */
class CacheWriteTask implements Runnable {

    private int cacheKey;
    private Object data;
    private long validDuration;
    private long timestamp;

    /**
     * Must be called before the task is submitted, because run reads these fields.
     */
    synchronized void setParams(int cacheKey, Object data, long validDuration, long timestamp) {
        this.cacheKey = cacheKey;
        this.data = data;
        this.validDuration = validDuration;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        CacheManager host = CacheManager.getInstance();
        try {
            CacheEntry ent = host.entries.get(this.cacheKey);
            if (ent != null) {
                // Passes null as data, so the entry carries the duration and timestamp while the
                // payload goes to the file.
                ent.update(null, this.validDuration, this.timestamp);
            } else {
                ent = new CacheEntry(null, this.validDuration, this.timestamp);
                host.entries.put(this.cacheKey, ent);
            }

            // List keys skip the file because CacheManager.update has already put their list into
            // ListCache.
            if (this.cacheKey != 1100 && this.cacheKey != 1110) {
                // Non-null data is stringified with String.valueOf, and null stays null.
                host.saveFile(this.cacheKey, this.data == null ? null : String.valueOf(this.data), ent);
            }

            // Runs even when saveFile failed, because saveFile only logs its failures.
            PrefsCache.getInstance().putString(String.valueOf(this.cacheKey), ent.toJson());
        } catch (Exception e) {
            // On failure only the memory entry is ensured, so later memory reads see the new
            // duration and timestamp even if the file or marker is missing.
            try {
                CacheEntry fallback = host.entries.get(this.cacheKey);
                if (fallback != null) {
                    fallback.update(null, this.validDuration, this.timestamp);
                } else {
                    fallback = new CacheEntry(null, this.validDuration, this.timestamp);
                    host.entries.put(this.cacheKey, fallback);
                }
            } catch (Throwable t) {
                Logger.warn("CacheManager", "fallback mem update err:" + this.cacheKey + ":" + t.getMessage());
            }
        }
    }
}
