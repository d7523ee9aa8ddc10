/*
 * Immutable settings for the cache layer, fixed at construction.
 */
package cn.jiguang.commons.cache;

/**
 * Cache-layer settings; the size is capped at 100.
 */
public class CacheConfig {
    public final int maxSize;
    public final boolean enabled;
    public final long ttl;

    public CacheConfig() {
        // Default TTL is three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
        this(60, true, 3L * 24 * 60 * 60 * 1000);
    }

    public CacheConfig(int maxSize, boolean enabled, long ttl) {
        // For example, 150 becomes 100.
        this.maxSize = Math.min(maxSize, 100);
        this.enabled = enabled;
        this.ttl = ttl;
    }
}
