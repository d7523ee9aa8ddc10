package cn.jiguang.commons.config;

/**
 * Delayed re-run of the task for the loader and listener of the
 * parent {@link ConfigLoadTask}.
 */
class ParentTaskRunner implements Runnable {

    final ConfigLoadTask parentTask;

    ParentTaskRunner(ConfigLoadTask parent) {
        this.parentTask = parent;
    }

    @Override
    public void run() {
        ConfigLoader.runTask(parentTask.loader, parentTask.listener);
    }
}
