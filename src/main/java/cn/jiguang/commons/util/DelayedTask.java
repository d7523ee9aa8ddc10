/*
 * Wraps a Runnable that DelayedRunner schedules under a key. Once cancelled, it skips the work
 * when run. After running or skipping, it removes its own map entry, but only if a newer task has
 * not already replaced it under that key.
 */
package cn.jiguang.commons.util;

import java.util.concurrent.atomic.AtomicBoolean;

final class DelayedTask implements Runnable {
    private final Runnable task;
    private final String key;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    DelayedTask(Runnable runnable, String taskKey) {
        this.task = runnable;
        this.key = taskKey;
    }

    void cancel() {
        cancelled.set(true);
    }

    @Override
    public void run() {
        try {
            if (!cancelled.get() && task != null) {
                task.run();
            }
        } catch (Throwable e) {
            // Ignored
        } finally {
            DelayedRunner.pendingTasks.remove(key, this);
        }
    }
}
