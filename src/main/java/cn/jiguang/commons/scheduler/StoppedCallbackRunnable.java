/*
 * Invokes the callback's onStopped when a callback is set. Any exception it throws is logged and
 * swallowed, so it cannot escape into the executor or handler running it.
 */
package cn.jiguang.commons.scheduler;

import cn.jiguang.commons.log.Logger;

class StoppedCallbackRunnable implements Runnable {

    final PeriodicTaskScheduler scheduler;

    StoppedCallbackRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            if (scheduler.callback != null) {
                scheduler.callback.onStopped();
            }
        } catch (Exception e) {
            Logger.warn("PeriodicTaskScheduler", "err in stopped callback", e);
        }
    }
}
