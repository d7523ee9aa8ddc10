package cn.jiguang.commons.threadpool;

/**
 * The pools of {@link ThreadPoolManager}: DEVICE_INFO runs one task at a time, NETWORK runs
 * report uploads.
 */
public enum PoolType {
    DEVICE_INFO,
    NETWORK
}
