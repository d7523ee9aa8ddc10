package cn.jiguang.commons.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Forwards every message to PeriodicTaskScheduler.handleMainMessage on the thread of the given looper.
 */
class TaskMessageHandler extends Handler {

    final PeriodicTaskScheduler scheduler;

    TaskMessageHandler(PeriodicTaskScheduler scheduler, Looper looper) {
        super(looper);
        this.scheduler = scheduler;
    }

    @Override
    public void handleMessage(Message msg) {
        scheduler.handleMainMessage(msg);
    }
}
