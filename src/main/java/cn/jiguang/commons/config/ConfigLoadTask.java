package cn.jiguang.commons.config;

import cn.jiguang.commons.delay.DelayScheduler;
import cn.jiguang.commons.model.ConfigData;
import cn.jiguang.commons.log.Logger;

/**
 * Runnable that owns the load + callback dispatch for one
 * {@link ConfigLoader} request: delivers the cached config to the
 * listener and schedules or runs the next load.
 */
class ConfigLoadTask implements Runnable {

    final ConfigLoader loader;
    final ConfigConsumer<ConfigData> listener;

    ConfigLoadTask(ConfigLoader loader, ConfigConsumer<ConfigData> listener) {
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public void run() {
        if ( loader.skipNext.get() ) {
            loader.skipNext.set(false);
        } else {
            ConfigData cfg = loader.cachedConfig.get();
            if ( cfg == null ) {           // nothing cached -- load now
                loader.load();
                cfg = loader.cachedConfig.get();  // pick up whatever load() wrote
            }
            if ( cfg != null ) {
                listener.accept(cfg);
                if ( !DelayScheduler.checkInterval(
                        loader.tag, loader.lastRunTime.get(), loader.interval) ) {
                    return;
                }
                // schedule the reload after the interval
                if (DelayScheduler.postDelayed(
                        loader.tag, loader.lastRunTime.get(), loader.interval,
                        new ParentTaskRunner(this))) {
                    return;
                }
                ConfigLoader.runTask(loader, listener);
                return;
            }
            Logger.info(loader.tag, "no cached config, loading from network");
        }
        ConfigLoader.runTask(loader, listener);
    }
}
