package cn.jiguang.commons.config;

/**
 * Cache mode per cache id, as CacheManager reads it: 0 (and any id not listed) = memory and
 * SharedPreferences; 2 = asynchronous file write with a SharedPreferences marker (the lists 1100
 * and 1110 stay in ListCache); 3 = memory only.
 */
public final class CacheModeHelper {

    private CacheModeHelper() {
    }

    public static int getMode(int cid) {
        switch (cid) {
            case 1100:
            case 1110:
                return 2;
            case 1505:
            case 1508:
                // scan results and saved networks are Android objects, kept in memory only
                return 3;
            default:
                return 0;
        }
    }
}
