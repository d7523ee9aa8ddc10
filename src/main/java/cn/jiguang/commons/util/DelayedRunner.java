package cn.jiguang.commons.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on the main thread, debounced by key: scheduling an existing key cancels the pending
 * task.
 */
public final class DelayedRunner {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger counter = new AtomicInteger(0);

    // 任务存储
    static final ConcurrentHashMap<String, DelayedTask> pendingTasks = new ConcurrentHashMap<>(32);

    DelayedRunner() {
    }

    public static DelayedRunner getInstance() {
        return TaskHolder.instance;
    }

    /**
     * 延迟执行任务
     * @param taskKey 任务唯一标识
     * @param runnable 要执行的任务
     * @param delayMillis 延迟毫秒数
     */
    public void schedule(String taskKey, Runnable runnable, long delayMillis) {
        // A null key or runnable, or a negative delay, is silently ignored.
        if (runnable == null || taskKey == null || delayMillis < 0) {
            return;
        }

        // 创建新任务并提交
        DelayedTask task = new DelayedTask(runnable, taskKey);
        // 取消已存在的相同任务. put swaps the new task in and hands back the old one in one step.
        DelayedTask existing = pendingTasks.put(taskKey, task);
        // The cancel flag also stops an instance that the handler has already dequeued, which
        // removeCallbacks cannot reach.
        if (existing != null) {
            existing.cancel();
            mainHandler.removeCallbacks(existing);
        }
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Drops the task pending under the key, if any.
     */
    public void cancel(String taskKey) {
        if (taskKey == null) {
            return;
        }
        DelayedTask existing = pendingTasks.remove(taskKey);
        if (existing != null) {
            existing.cancel();
            mainHandler.removeCallbacks(existing);
        }
    }

    /**
     * 检查任务是否存在
     */
    public boolean isPending(String taskKey) {
        // Returns false for empty keys, and true until the task under the key has run.
        return !TextUtils.isEmpty(taskKey) && pendingTasks.containsKey(taskKey);
    }
}
