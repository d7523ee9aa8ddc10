/*
 * Adapts the periodic task's callbacks to DataCollectionScheduler. Start and stop notifications
 * update its state, each tick runs the scheduled config request, and errors are only logged
 * without changing state.
 */
package cn.jiguang.commons.scheduler;

import cn.jiguang.commons.log.Logger;

class DataCollectionCallback implements PeriodicTaskCallback {

    final DataCollectionScheduler scheduler;

    DataCollectionCallback(DataCollectionScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onStarted() {
        scheduler.markStarted();
    }

    @Override
    public void onTick(long timestamp) {
        Logger.debug("DataCollectionScheduler", "tick");
        scheduler.runScheduledTask();
    }

    @Override
    public void onError(String error) {
        Logger.error("DataCollectionScheduler", "data collection scheduler error:" + error);
    }

    @Override
    public void onStopped() {
        scheduler.markStopped();
    }
}
