/*
 * Stops a periodic run by announcing the stop to the callback, through the executor or as a
 * stopped-type message to the main handler. It then clears the background handler.
 */
package cn.jiguang.commons.scheduler;

import cn.jiguang.commons.log.Logger;

class StopTaskRunnable implements Runnable {

    final PeriodicTaskScheduler scheduler;

    StopTaskRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            if (scheduler.callback != null) {
                if (scheduler.useExecutor) {
                    scheduler.executor.execute(scheduler.stoppedRunnable);
                } else {
                    scheduler.mainHandler.obtainMessage(PeriodicTaskScheduler.MSG_CALLBACK, new TaskMessage(PeriodicTaskScheduler.CALLBACK_TYPE_STOPPED)).sendToTarget();
                }
            }
            // Passing null removes every pending runnable and message on the background handler,
            // so no queued task runs after the stop.
            scheduler.backgroundHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Logger.warn("PeriodicTaskScheduler", "err in stopTaskInternal", e);
        }
    }
}
