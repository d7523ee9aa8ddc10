/*
 * Runs the scheduler callback's onTick with the value last given to setValue, which is 0 until
 * then. A throwing onTick is logged, counted in scheduler.errorCount and reported back through
 * onError.
 */
package cn.jiguang.commons.scheduler;

import cn.jiguang.commons.log.Logger;

final class AsyncCallbackRunnable implements Runnable {

    private long value;
    final PeriodicTaskScheduler scheduler;

    AsyncCallbackRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
        this.value = 0L;
    }

    /**
     * The value is read when run executes, so it must be set before the runnable is posted.
     */
    void setValue(long value) {
        this.value = value;
    }

    @Override
    public void run() {
        try {
            Logger.info("PeriodicTaskScheduler", "executing async task callback");
            scheduler.callback.onTick(value);
            Logger.info("PeriodicTaskScheduler", "async task callback completed");
        } catch (Exception e) {
            Logger.warn("PeriodicTaskScheduler", "err in async callback", e);
            scheduler.errorCount.incrementAndGet();
            if (scheduler.callback != null) {
                scheduler.callback.onError("async callback err: " + e.getMessage());
            }
        }
    }
}
