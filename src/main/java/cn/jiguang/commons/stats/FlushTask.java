/*
 * Runs as the delayed save that scheduleSave sets up: it clears saveFuture under the lock so
 * another can be scheduled, then starts DrainTask only if it can claim busy.
 */
package cn.jiguang.commons.stats;

import cn.jiguang.commons.threadpool.PoolType;
import cn.jiguang.commons.threadpool.ThreadPoolManager;

class FlushTask implements Runnable {

    final StatsCache cache;

    FlushTask(StatsCache statsCache) {
        this.cache = statsCache;
    }

    @Override
    public void run() {
        synchronized (this.cache.lock) {
            this.cache.saveFuture = null;
        }
        if (this.cache.busy.compareAndSet(false, true)) {
            ThreadPoolManager.getInstance().execute(this.cache.drainTask, PoolType.DEVICE_INFO);
        }
    }
}
