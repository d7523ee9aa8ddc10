package cn.jiguang.commons.topic;

import cn.jiguang.commons.config.ActiveConfigManager;
import cn.jiguang.commons.stats.StatsCache;

/**
 * Work owned by the heartbeat: the statistics switch and report, and the active config request.
 */
public class TopicManager {

    private static final TopicManager instance = new TopicManager();

    TopicManager() {
    }

    public static TopicManager getInstance() {
        return instance;
    }

    public void onHeartbeat() {
        StatsCache.getInstance().updateSwitch();
        StatsCache.getInstance().startReport();
        ActiveConfigManager.getInstance().requestIfDue();
    }
}
