package cn.jiguang.commons.cache;

/** Initialization-on-demand holder for CacheManager. */
abstract class CacheManagerHolder {
    /** Holds the singleton; class loading is the synchronization. */
    static final CacheManager INSTANCE = new CacheManager();
}
