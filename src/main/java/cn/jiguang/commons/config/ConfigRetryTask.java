package cn.jiguang.commons.config;

import cn.jiguang.commons.threadpool.ThreadPoolManager;

/**
 * Deferred follow-up that schedules the config fetch task
 * with a three-second delay.
 */
class ConfigRetryTask implements Runnable {

    final ActiveConfigManager manager;

    ConfigRetryTask(ActiveConfigManager mgr) {
        this.manager = mgr;
    }

    @Override
    public void run() {
        ThreadPoolManager.getInstance().schedule(ActiveConfigManager.fetchTask, 3000L);
    }
}
