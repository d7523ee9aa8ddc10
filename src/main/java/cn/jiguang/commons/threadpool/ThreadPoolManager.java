package cn.jiguang.commons.threadpool;

import cn.jiguang.commons.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background executors on daemon threads: a default pool, one pool per {@link PoolType} and a
 * two-thread scheduler for delayed work (delayed tasks run on it). The DEVICE_INFO pool has a single thread, so its tasks run one at a
 * time in submission order.
 */
public final class ThreadPoolManager {

    private static final ThreadPoolManager instance = new ThreadPoolManager();

    private final ExecutorService defaultPool = Executors.newCachedThreadPool(newFactory("jg_c_def"));
    private final ExecutorService deviceInfoPool = Executors.newSingleThreadExecutor(newFactory("jg_c_dev"));
    private final ExecutorService networkPool = Executors.newFixedThreadPool(2, newFactory("jg_c_net"));
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, newFactory("jg_c_sch"));

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    private static ThreadFactory newFactory(final String prefix) {
        final AtomicInteger count = new AtomicInteger(0);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    /**
     * Returns false when the task is null or the pool refuses it.
     */
    public boolean execute(Runnable task, PoolType type) {
        if (task == null) {
            return false;
        }
        try {
            if (type == PoolType.DEVICE_INFO) {
                deviceInfoPool.execute(task);
            } else if (type == PoolType.NETWORK) {
                networkPool.execute(task);
            } else {
                defaultPool.execute(task);
            }
            return true;
        } catch (RejectedExecutionException e) {
            Logger.warn("ThreadPoolManager", "task rejected: " + type);
            return false;
        }
    }

    public boolean execute(Runnable task) {
        return execute(task, null);
    }

    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return scheduler.schedule(task, delay, unit);
    }

    public ScheduledFuture<?> schedule(Runnable task, long delayMillis) {
        return schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
