/*
 * Invokes the callback's onStarted when a callback is set. Any exception it throws is logged and
 * swallowed, so it cannot escape into the executor or handler running it.
 */
package cn.jiguang.commons.scheduler;

import cn.jiguang.commons.log.Logger;

class StartedCallbackRunnable implements Runnable {

    final PeriodicTaskScheduler scheduler;

    StartedCallbackRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            if (scheduler.callback != null) {
                scheduler.callback.onStarted();
            }
        } catch (Exception e) {
            Logger.warn("PeriodicTaskScheduler", "err in started callback", e);
        }
    }
}
