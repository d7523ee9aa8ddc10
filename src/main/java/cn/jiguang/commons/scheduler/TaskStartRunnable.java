/*
 * Runnable that runs one scheduler task by calling PeriodicTaskScheduler.runTask.
 */
package cn.jiguang.commons.scheduler;

class TaskStartRunnable implements Runnable {

    final PeriodicTaskScheduler scheduler;

    TaskStartRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.runTask();
    }
}
