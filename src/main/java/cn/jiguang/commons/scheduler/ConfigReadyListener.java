/*
 * Receives the config requested on each data-collection tick and, once it is delivered, runs
 * TopicManager's heartbeat.
 */
package cn.jiguang.commons.scheduler;

import app.channel2.SystemUiMode;

import cn.jiguang.commons.config.ConfigConsumer;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.ConfigData;
import cn.jiguang.commons.topic.TopicManager;

class ConfigReadyListener implements ConfigConsumer<ConfigData> {

    final DataCollectionScheduler scheduler;

    ConfigReadyListener(DataCollectionScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void accept(ConfigData config) {
        Logger.info("DataCollectionScheduler", "config ready, executing data collection");
        try {
            // A failing heartbeat is logged here, so the exception does not propagate back to
            // whatever invoked accept.
            TopicManager.getInstance().onHeartbeat();
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("error executing topic after config completion:"), "DataCollectionScheduler");
        }
    }
}
