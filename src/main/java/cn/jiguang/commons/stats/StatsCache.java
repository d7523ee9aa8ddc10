/*
 * Counts how often each key occurs under each type code, keeps the counts in a JSON cache file and
 * reports them from time to time. recordStat queues entries and then either starts a drain at once
 * through triggerSave or defers it by 100 ms through scheduleSave and FlushTask. The busy flag
 * lets one DrainTask claim the work at a time, and each run merges up to 5000 entries into the
 * file through saveEntries. cachedMap mirrors the last saved file, so merges do not reread it.
 * startReport runs ReportTask when the configured interval has passed or the file is over 512 KiB,
 * and that task moves the file aside and clears cachedMap.
 */
package cn.jiguang.commons.stats;

import app.channel2.StateMapper;
import app.channel2.SystemUiMode;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.commons.collect.BaseCollector;
import cn.jiguang.commons.collect.PathConstants;
import cn.jiguang.commons.config.ConfigManager;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.DataConfig;
import cn.jiguang.commons.threadpool.PoolType;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsCache {
    private static final String cacheFileName = PathConstants.eSCachePath;
    static final String reportFileName = PathConstants.eSTempPath;
    /**
     * Set per calling thread; an unset value counts as false in isThreadFlagSet.
     */
    private static final ThreadLocal<Boolean> threadFlag = new ThreadLocal<>();
    /**
     * Maps the event ids accepted by recordEventCode to type codes; any id not listed is ignored.
     */
    private static final HashMap<Integer, String> eventCodes = new HashMap<>();

    static {
        eventCodes.put(1100, "11");
        eventCodes.put(1500, "6");
        eventCodes.put(1502, "7");
        eventCodes.put(1505, "9");
        eventCodes.put(1501, "8");
        eventCodes.put(1614, "14");
        eventCodes.put(1104, "18");
        eventCodes.put(1112, "19");
    }

    private Context context = AppContext.getContext();
    /**
     * Starts true and is recomputed by updateSwitch. While false, recordStat and startReport
     * return without doing anything.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);

    final ConcurrentLinkedQueue<StatsEntry> queue = new ConcurrentLinkedQueue<>();
    /**
     * Counts queued entries. It goes up on each offer or requeue and down on each poll in
     * DrainTask, which sets it back to 0 if it becomes negative.
     */
    final AtomicInteger queueSize = new AtomicInteger(0);
    /**
     * Null until the first load and again after a report. Otherwise it holds the last map that
     * was saved successfully.
     */
    final AtomicReference cachedMap = new AtomicReference();
    /**
     * Together with recentCount this is reset by markSaved. recordStat uses the two to see how
     * long ago, and after how many entries, it last triggered a save.
     */
    private final AtomicLong lastSaveTime = new AtomicLong(0);
    private final AtomicInteger recentCount = new AtomicInteger(0);
    /**
     * The pending FlushTask, if any. It is read and replaced only while holding lock.
     */
    volatile ScheduledFuture saveFuture;
    final Object lock = new Object();
    /**
     * Claimed by compareAndSet in triggerSave or FlushTask before DrainTask is queued, so a second
     * drain cannot be started while one is claimed.
     */
    final AtomicBoolean busy = new AtomicBoolean(false);
    private final AtomicInteger droppedCount = new AtomicInteger(0);
    /**
     * The queue size that last logged a full-queue warning. DrainTask resets it to 0 when a run
     * leaves the queue empty.
     */
    final AtomicInteger lastTriggerSize = new AtomicInteger(0);
    final Runnable drainTask = new DrainTask(this);
    private final Runnable reportTask = new ReportTask(this);

    StatsCache() {
    }

    static String getCacheFileName() {
        return cacheFileName;
    }

    /**
     * Parses the file layout {"data":[{"exception_type":t,"stats":{key:count}}]} into a map of
     * type to key-count map, the reverse of mapToJson. Items with no type or no stats are skipped,
     * and a repeated type keeps only its last item.
     */
    private HashMap extractDataMap(JSONObject json) {
        HashMap map = new HashMap();
        if (json == null) {
            return map;
        }
        try {
            JSONArray data = json.optJSONArray("data");
            if (data == null) {
                return map;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    String exceptionType = item.optString("exception_type");
                    JSONObject stats = item.optJSONObject("stats");
                    if (!TextUtils.isEmpty(exceptionType) && stats != null) {
                        HashMap counts = new HashMap();
                        Iterator<String> keys = stats.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            counts.put(next, Integer.valueOf(stats.optInt(next, 0)));
                        }
                        map.put(exceptionType, counts);
                    }
                }
            }
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("extract data map err: "), "JEXS");
        }
        return map;
    }

    /**
     * The file is over the limit when it is longer than 524288 bytes, which is 512 KiB. Errors
     * count as not too large.
     */
    private boolean isFileTooLarge() {
        try {
            File file = new File(this.context.getFilesDir(), cacheFileName);
            if (file.exists() && file.length() > 524288L) {
                Logger.warn("JEXS", "data too large: " + file.length() + " bytes, force report");
                return true;
            }
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("check file size err: "), "JEXS");
        }
        return false;
    }

    private boolean isThreadFlagSet() {
        Boolean bool = threadFlag.get();
        return bool != null && bool.booleanValue();
    }

    /**
     * Reads the file only while cachedMap is null. The map returned is the shared cached instance,
     * which saveEntries copies before changing.
     */
    private HashMap loadCache() {
        HashMap map = (HashMap) this.cachedMap.get();
        if (map != null) {
            return map;
        }
        try {
            JSONObject json = FileUtils.readJsonObject(cacheFileName);
            if (json == null) {
                json = new JSONObject();
            }
            HashMap extracted = extractDataMap(json);
            this.cachedMap.set(extracted);
            return extracted;
        } catch (Throwable th) {
            Logger.warn("JEXS", "get cache err: " + th.getMessage());
            HashMap empty = new HashMap();
            this.cachedMap.set(empty);
            return empty;
        }
    }

    /**
     * Writes only counts above zero and skips types with no counts. A null or empty map, or a
     * failure while building, gives an object with no "data" key.
     */
    private JSONObject mapToJson(HashMap map) {
        JSONObject json = new JSONObject();
        if (map != null && !map.isEmpty()) {
            try {
                JSONArray data = new JSONArray();
                for (String type : (Set<String>) map.keySet()) {
                    HashMap counts = (HashMap) map.get(type);
                    if (counts != null && !counts.isEmpty()) {
                        JSONObject item = new JSONObject();
                        item.put("exception_type", type);
                        JSONObject stats = new JSONObject();
                        for (String key : (Set<String>) counts.keySet()) {
                            Integer count = (Integer) counts.get(key);
                            if (count != null && count.intValue() > 0) {
                                stats.put(key, count);
                            }
                        }
                        item.put("stats", stats);
                        data.put(item);
                    }
                }
                json.put("data", data);
            } catch (Throwable th) {
                StateMapper.logThrowable(th, new StringBuilder("convert map to json err: "), "JEXS");
            }
        }
        return json;
    }

    private void markSaved(long time) {
        this.recentCount.set(0);
        this.lastSaveTime.set(time);
    }

    /**
     * True when config 3101 exists and at least its report interval separates now from the last
     * report. With an interval of 3600000 ms and a last report two hours ago, the difference is
     * 7200000, so it returns true. The absolute value also counts a last report time that lies
     * ahead of now.
     */
    private boolean shouldReportByInterval() {
        try {
            DataConfig config = ConfigManager.getInstance().getConfig(3101);
            if (config == null) {
                return false;
            }
            long lastReportTime = BaseCollector.getLastReportTime("JEXS");
            long now = System.currentTimeMillis();
            long reportInterval = config.getReportInterval();
            return Math.abs(now - lastReportTime) >= reportInterval;
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("check report interval error: "), "JEXS");
            return false;
        }
    }

    /**
     * Starts a drain unless one already holds busy. DrainTask clears busy before it calls this, so
     * that handing on can claim the flag again for the next run.
     */
    final void triggerSave(int queued, int recent, long elapsed) {
        if (!this.busy.compareAndSet(false, true)) {
            return;
        }
        synchronized (this.lock) {
            // A pending FlushTask is cancelled because this drain covers the same queue.
            if (this.saveFuture != null && !this.saveFuture.isDone()) {
                this.saveFuture.cancel(false);
                this.saveFuture = null;
            }
        }
        ThreadPoolManager.getInstance().execute(this.drainTask, PoolType.DEVICE_INFO);
        Logger.debug("JEXS", "trigger save, qsize:" + queued);
    }

    /**
     * Adds one to key under type for each valid entry and writes the whole merged map to the cache
     * file. cachedMap is replaced only after the write succeeds. If the write fails, the valid
     * entries go back on the queue and are merged next time into the unchanged map, so they are
     * not counted twice.
     */
    void saveEntries(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            HashMap cached = loadCache();
            // Each inner map is copied so that counting does not change the cached map before the
            // write succeeds.
            HashMap merged = new HashMap();
            for (String type : (Set<String>) cached.keySet()) {
                HashMap counts = (HashMap) cached.get(type);
                if (counts != null && !counts.isEmpty()) {
                    merged.put(type, new HashMap(counts));
                }
            }
            Iterator it = list.iterator();
            int requeued = 0;
            int valid = 0;
            int invalid = 0;
            while (it.hasNext()) {
                StatsEntry statsEntry = (StatsEntry) it.next();
                String key = statsEntry != null ? statsEntry.key : null;
                String type = statsEntry != null ? statsEntry.type : null;
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(key)) {
                    invalid++;
                } else {
                    valid++;
                    HashMap counts = (HashMap) merged.get(type);
                    if (counts == null) {
                        counts = new HashMap();
                        merged.put(type, counts);
                    }
                    Integer count = (Integer) counts.get(key);
                    // With a cached count of 2 for key "a" under type "6", two more ("a","6")
                    // entries make it 4. A new ("b","7") entry creates that type with a count of
                    // 1.
                    int newCount = (count == null ? 0 : count.intValue()) + 1;
                    counts.put(key, Integer.valueOf(newCount));
                }
            }
            // With no valid entry the file and cache stay as they are.
            if (valid == 0) {
                return;
            }
            JSONObject json = mapToJson(merged);
            int size = list.size();
            HashMap typeCounts = new HashMap();
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                StatsEntry statsEntry = (StatsEntry) it2.next();
                if (statsEntry != null && !TextUtils.isEmpty(statsEntry.type)) {
                    Integer count = (Integer) typeCounts.get(statsEntry.type);
                    typeCounts.put(statsEntry.type, Integer.valueOf(count == null ? 1 : 1 + count.intValue()));
                }
            }
            if (FileUtils.saveJson(cacheFileName, json)) {
                this.cachedMap.set(merged);
                String message = "save ok, poll:" + size + ", valid:" + valid;
                if (invalid > 0) {
                    message = message + ", invalid:" + invalid;
                }
                Logger.debug("JEXS", message + ", final size= :" + merged.size());
                return;
            }
            // saving failed: put the valid entries back into the queue
            for (StatsEntry entry : (List<StatsEntry>) list) {
                String type = entry != null ? entry.type : null;
                String key = entry != null ? entry.key : null;
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(key) && this.queue.offer(entry)) {
                    requeued++;
                    this.queueSize.incrementAndGet();
                }
            }
            String failMessage = "save failed, poll:" + size + ", valid:" + valid;
            if (invalid > 0) {
                failMessage = failMessage + ", invalid:" + invalid;
            }
            String fullMessage = failMessage + ", requeued:" + requeued;
            // The shortfall reports valid entries that the queue refused to take back.
            if (requeued < valid) {
                fullMessage = fullMessage + ", requeue failed:" + (valid - requeued);
            }
            Logger.warn("JEXS", fullMessage);
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("process data err: "), "JEXS");
        }
    }

    /**
     * Keeps at most one pending FlushTask, to run in 100 ms. It schedules nothing while a drain
     * holds busy, because a DrainTask that finds the queue still holding entries triggers or
     * schedules the next save itself.
     */
    final void scheduleSave() {
        synchronized (this.lock) {
            if (this.saveFuture != null && !this.saveFuture.isDone()) {
                return;
            }
            if (this.busy.get()) {
                return;
            }
            this.saveFuture = ThreadPoolManager.getInstance().schedule(new FlushTask(this), 100L, TimeUnit.MILLISECONDS);
        }
    }

    public void clearThreadFlag() {
        threadFlag.remove();
    }

    /**
     * Replaces each non-empty stats object with a "result" string from statsToString, changing the
     * array in place. Items with empty or missing stats are left as they are.
     */
    void convertResults(JSONArray data) {
        if (data == null) {
            return;
        }
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    JSONObject stats = item.optJSONObject("stats");
                    if (stats != null && stats.length() > 0) {
                        item.put("result", statsToString(stats));
                        item.remove("stats");
                    }
                }
            }
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("convert result err: "), "JEXS");
        }
    }

    /**
     * String.valueOf turns a null argument into the key "null", which is then counted like any
     * other key.
     */
    public void recordCode10(Object obj) {
        recordStat(String.valueOf(obj), "10");
    }

    public void recordCode11(Object obj) {
        recordStat(String.valueOf(obj), "11");
    }

    public void recordCode14(Object obj) {
        recordStat(String.valueOf(obj), "14");
    }

    public void recordCode15(Object obj) {
        recordStat(String.valueOf(obj), "15");
    }

    public void recordCode16(Object obj) {
        recordStat(String.valueOf(obj), "16");
    }

    public void recordCode17(Object obj) {
        recordStat(String.valueOf(obj), "17");
    }

    public void recordCode18(Object obj) {
        recordStat(String.valueOf(obj), "18");
    }

    public void recordCode19(Object obj) {
        recordStat(String.valueOf(obj), "19");
    }

    public void recordCode20(Object obj) {
        recordStat(String.valueOf(obj), "20");
    }

    public void recordCode4(Object obj) {
        recordStat(String.valueOf(obj), "4");
    }

    public void recordCode6(Object obj) {
        recordStat(String.valueOf(obj), "6");
    }

    public void recordCode7(Object obj) {
        recordStat(String.valueOf(obj), "7");
    }

    /**
     * Uses type "16" when the calling thread has set its flag through setThreadFlag, and "8"
     * otherwise.
     */
    public void recordCode8Or16(Object obj) {
        recordStat(String.valueOf(obj), isThreadFlagSet() ? "16" : "8");
    }

    public void recordCode9Or15(Object obj) {
        recordStat(String.valueOf(obj), isThreadFlagSet() ? "15" : "9");
    }

    /**
     * The value, as a decimal string, becomes the key. For example, event 1500 with value 3 counts
     * key "3" under type "6".
     */
    public void recordEventCode(int eventId, int value) {
        if (eventCodes.containsKey(Integer.valueOf(eventId))) {
            recordStat(String.valueOf(value), eventCodes.get(Integer.valueOf(eventId)));
        }
    }

    /**
     * Drops the entry when key or type is null or empty. Otherwise it queues the entry and then
     * decides between an immediate drain and a deferred one.
     */
    public void recordStat(String key, String type) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
            return;
        }
        try {
            if (!this.enabled.get()) {
                Logger.debug("JEXS", "stats disabled");
                return;
            }
            if (this.queue.offer(new StatsEntry(key, type))) {
                int size = this.queueSize.incrementAndGet();
                long now = System.currentTimeMillis();
                // On the first call lastSaveTime is 0, so elapsed is the whole current time and
                // the first entry always takes the immediate path.
                long elapsed = now - this.lastSaveTime.get();
                int recent = this.recentCount.incrementAndGet();
                // From 1000 entries on, a warning is logged at exactly 1000 and at each multiple
                // of 5000 not logged before. The compareAndSet lets only one caller log each size.
                // triggerSave is called for every size, whether or not it logs.
                if (size >= 1000) {
                    int last = this.lastTriggerSize.get();
                    if (size == 1000 || (size % 5000 == 0 && size != last)) {
                        if (this.lastTriggerSize.compareAndSet(last, size)) {
                            Logger.warn("JEXS", "queue full, size: " + size + ", trigger save");
                        }
                    }
                } else if (size < 5 && recent < 30 && elapsed < 1000) {
                    // few and sparse entries are flushed by a delayed save
                    scheduleSave();
                    return;
                }
                // Reached when the queue holds 5 to 999 entries, when 30 or more entries came
                // since the last trigger, or when a second or more has passed since then. With
                // size 3, 10 recent entries and 400 ms, the branch above defers the save instead.
                triggerSave(size, recent, elapsed);
                // The counters are reset even when triggerSave returned early because another
                // drain held busy.
                markSaved(now);
                return;
            }
            Logger.warn("JEXS", "queue offer failed, dropped:" + this.droppedCount.incrementAndGet());
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("save data err: "), "JEXS");
        }
    }

    public void setThreadFlag(boolean flag) {
        threadFlag.set(Boolean.valueOf(flag));
    }

    public void startReport() {
        if (!this.enabled.get()) {
            Logger.debug("JEXS", "stats disabled, skip report");
            return;
        }
        // Both checks are evaluated, so the file-size warning is logged even when the interval
        // alone would start the report.
        boolean intervalReached = shouldReportByInterval();
        boolean fileTooLarge = isFileTooLarge();
        if (intervalReached || fileTooLarge) {
            Logger.debug("JEXS", "start report");
            ThreadPoolManager.getInstance().execute(this.reportTask, PoolType.NETWORK);
        }
    }

    /**
     * Joins the stats as key_count pairs separated by "&", in the order JSONObject.keys yields
     * them: {"a":4,"b":1} becomes "a_4&b_1". Empty or null stats, or any error, give "".
     */
    private String statsToString(JSONObject stats) {
        if (stats == null || stats.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            Iterator<String> keys = stats.keys();
            boolean first = true;
            while (keys.hasNext()) {
                String next = keys.next();
                if (!first) {
                    sb.append("&");
                }
                first = false;
                sb.append(next);
                sb.append("_");
                sb.append(stats.optInt(next, 0));
            }
            return sb.toString();
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("convert stats err: "), "JEXS");
            return "";
        }
    }

    /**
     * Turns stats on only when config 3101 exists. If the lookup throws, the previous value is
     * kept.
     */
    public void updateSwitch() {
        try {
            this.enabled.set(ConfigManager.getInstance().getConfig(3101) != null);
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("update switch err: "), "JEXS");
        }
    }

    public static StatsCache getInstance() {
        return Holder.instance;
    }
}
