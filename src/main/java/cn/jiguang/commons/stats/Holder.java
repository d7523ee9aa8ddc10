/*
 * Holds the single StatsCache, created when getInstance first loads this class.
 */
package cn.jiguang.commons.stats;

abstract class Holder {
    static final StatsCache instance = new StatsCache();
}
