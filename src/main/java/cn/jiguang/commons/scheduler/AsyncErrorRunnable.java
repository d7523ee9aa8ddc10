/*
 * Passes the stored error message to the scheduler callback's onError, if a callback is set.
 */
package cn.jiguang.commons.scheduler;

import cn.jiguang.commons.log.Logger;

final class AsyncErrorRunnable implements Runnable {

    private String errorMessage;
    final PeriodicTaskScheduler scheduler;

    AsyncErrorRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    @Override
    public void run() {
        try {
            if (scheduler.callback != null) {
                scheduler.callback.onError(errorMessage);
            }
        } catch (Exception e) {
            Logger.warn("PeriodicTaskScheduler", "err in async error callback", e);
        }
    }
}
