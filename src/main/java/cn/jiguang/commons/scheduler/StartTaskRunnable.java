/*
 * Starts a periodic run by announcing the start to the callback. Depending on useExecutor, it does
 * this through the executor or as a started-type message to the main handler. It then runs the
 * first task at once instead of waiting a period.
 */
package cn.jiguang.commons.scheduler;

import cn.jiguang.commons.log.Logger;

class StartTaskRunnable implements Runnable {

    final PeriodicTaskScheduler scheduler;

    StartTaskRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            if (scheduler.callback != null) {
                if (scheduler.useExecutor) {
                    scheduler.executor.execute(scheduler.startedRunnable);
                } else {
                    scheduler.mainHandler.obtainMessage(PeriodicTaskScheduler.MSG_CALLBACK, new TaskMessage(PeriodicTaskScheduler.CALLBACK_TYPE_STARTED)).sendToTarget();
                }
            }
            Logger.info("PeriodicTaskScheduler", "triggering first task immediately");
            scheduler.runTask();
        } catch (Exception e) {
            Logger.warn("PeriodicTaskScheduler", "err in startTaskInternal", e);
            // Clearing the flag keeps a failed start from leaving the scheduler marked as running.
            scheduler.running.set(false);
        }
    }
}
