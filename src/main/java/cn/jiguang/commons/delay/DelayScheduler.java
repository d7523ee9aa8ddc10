package cn.jiguang.commons.delay;

import cn.jiguang.commons.util.DelayedRunner;

/**
 * Interval-limited runs keyed by tag, on top of {@link DelayedRunner}: a run due later is posted
 * for the time left, and at most one run per tag is pending.
 */
public final class DelayScheduler {

    private DelayScheduler() {
    }

    /**
     * False while a run for the tag is still pending, so the caller does nothing.
     */
    public static boolean checkInterval(String tag, long lastTime, long intervalMs) {
        return !DelayedRunner.getInstance().isPending(tag);
    }

    /**
     * Posts the task for the rest of the interval since lastTime and returns true; returns false
     * when the interval has already passed, and the caller runs the task at once.
     */
    public static boolean postDelayed(String tag, long lastTime, long intervalMs, Runnable task) {
        // A last time ahead of the clock waits one interval at most.
        long left = Math.min(intervalMs, lastTime + intervalMs - System.currentTimeMillis());
        if (left <= 0) {
            return false;
        }
        DelayedRunner.getInstance().schedule(tag, task, left);
        return true;
    }

    public static void cancel(String tag) {
        DelayedRunner.getInstance().cancel(tag);
    }
}
