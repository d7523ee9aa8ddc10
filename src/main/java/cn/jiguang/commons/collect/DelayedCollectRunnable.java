/*
 * Bridges the delayed scheduler and a thread pool: when the timer fires, run does not execute the
 * wrapped collection task itself but submits it to the stored pool type.
 */
package cn.jiguang.commons.collect;

import cn.jiguang.commons.threadpool.PoolType;
import cn.jiguang.commons.threadpool.ThreadPoolManager;

class DelayedCollectRunnable implements Runnable {

    final BaseCollector collector;
    final Runnable task;
    final PoolType queue;

    DelayedCollectRunnable(BaseCollector collector, Runnable task, PoolType queue) {
        this.collector = collector;
        this.task = task;
        this.queue = queue;
    }

    @Override
    public void run() {
        ThreadPoolManager.getInstance().execute(task, queue);
    }
}
