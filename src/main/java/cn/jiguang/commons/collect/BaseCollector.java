/*
 * Schedules collection work for subclass collectors on pooled threads and keeps per-tag timestamps
 * in a shared preferences cache. The three collect entry points all go through scheduleCollect. It
 * asks the subclass for its tag, wraps the request in a CollectRunnable and passes it to
 * scheduleTask. scheduleTask gets a delay from DataCollectionController, then either runs the task
 * at once on the chosen pool or schedules a DelayedCollectRunnable that submits it later.
 * Exceptions along this path are caught and logged, so collect does not throw them to callers.
 */
package cn.jiguang.commons.collect;

import cn.jiguang.commons.threadpool.PoolType;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.util.PrefsCache;
import cn.jiguang.commons.control.DataCollectionController;
import cn.jiguang.commons.log.Logger;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class BaseCollector {

    /**
     * Returns 0 when no value is stored or the read throws. It reads the same tag key that
     * getLastReportTime reads and that recordBizTime and setLastReportTime write.
     */
    public static long getLastBizTime(String tag) {
        long rtn = 0L;
        try {

            // Concatenating with "" turns a null tag into the key "null" instead of passing null
            // to the cache.
            rtn = PrefsCache.getInstance().getLong(tag + "", 0L);

        }
        catch (Exception e) {
            Logger.info("JCommon", "get last biz time failed: " + e.getMessage());
        }
        return rtn;
    }

    public static long getLastReportTime(String tag) {
        long rtn = 0L;
        try {

            rtn = PrefsCache.getInstance().getLong(tag + "", 0L);

        }
        catch (Exception e) {
            Logger.info("JCommon", "get last report time failed: " + e.getMessage());
        }
        return rtn;
    }

    /**
     * Stores the current wall-clock millis under the tag key; a failure is only logged.
     */
    public static void setLastReportTime(String tag) {
        try {
            PrefsCache.getInstance().putLong(tag + "", System.currentTimeMillis());
        }
        catch (Exception e) {
            Logger.info("JCommon", "set last report time failed: " + e.getMessage());
        }
    }

    /**
     * Instance counterpart of setLastReportTime: writes the current time under the same tag key.
     */
    public void recordBizTime(String tag) {
        try {
            long currentTime = System.currentTimeMillis();

            PrefsCache.getInstance().putLong(tag + "", currentTime);
        }
        catch (Exception e) {
            Logger.info("JCommon", "record biz time failed: " + e.getMessage());
        }
    }

    /**
     * getTag is called inside the try, so a subclass that throws there only produces a log line
     * and no task is scheduled.
     */
    private void scheduleCollect(PoolType poolType, boolean isForceCollect, JSONObject extra) {
        String tag = null;
        try {
            tag = getTag();
            Runnable task = createTask(tag, isForceCollect, extra);
            scheduleTask(tag, poolType, task);

        }
        catch (Exception e) {
            Logger.info("JCommon", "schedule collect failed, err:" + e.getMessage());
        }
    }

    private void scheduleTask(String tag, PoolType poolType, Runnable task) {
        try {
            // The delay comes from the controller, using the tag's config id and topic interval.
            // For example, a delay of 0 or -5 runs the task immediately, while 3000 runs it after
            // three seconds.
            int configId = DataCollectionController.getInstance().getConfigIdForTag(tag);
            long topicIntervalMillis = DataCollectionController.getInstance().getTopicInterval(tag);
            long delayMillis = DataCollectionController.getInstance().calcTaskDelay(tag, configId, topicIntervalMillis);

            // Run at once when no delay is due, otherwise hand the task to the pool after the delay
            if (delayMillis <= 0) {
                ThreadPoolManager.getInstance().execute(task, poolType);
            }
            else {
                // When the timer fires, the wrapper hands the task to the requested pool instead
                // of running the collection itself.
                DelayedCollectRunnable delayedTask = new DelayedCollectRunnable(this, task, poolType);
                ThreadPoolManager.getInstance().schedule(delayedTask, delayMillis, TimeUnit.MILLISECONDS);
            }
        }
        catch (Exception e) {
            Logger.info("JCommon", "schedule task failed, tag:" + tag + ", err:" + e.getMessage());
        }
    }

    private Runnable createTask(String tag, boolean isForce, JSONObject extra) {
        return new CollectRunnable(this, tag, extra, isForce);
    }

    public abstract String getTag();

    /**
     * Normal collection: force is false and there is no extra, so the task ends in
     * doCollect(false).
     */
    public void collect(PoolType poolType) {
        scheduleCollect(poolType, false, null);
    }

    /**
     * Passing extra marks the run as forced. A non-null extra makes the task call
     * onCollected(true, extra) instead of doCollect, while a null extra falls back to
     * doCollect(true).
     */
    public void collect(PoolType poolType, JSONObject extra) {
        scheduleCollect(poolType, true, extra);
    }

    /**
     * Subclass hook that does the actual collection on a pool thread; CollectRunnable catches and
     * logs any exception it throws.
     */
    public abstract void doCollect(boolean forceCollect);

    /**
     * Does nothing by default; override it to handle runs that were given an extra JSON object.
     */
    public void onCollected(boolean forceCollect, JSONObject extra) {
    }

    /**
     * Same as collect without extra but with force set, so the task calls doCollect(true).
     */
    public void collectForce(PoolType poolType) {
        scheduleCollect(poolType, true, null);
    }
}
