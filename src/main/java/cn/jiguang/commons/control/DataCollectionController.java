/*
 * Decides whether data for a numeric config ID or a topic tag may be collected now by running a
 * fixed sequence of gates: SDK authentication, the per-ID switch, presence of a DataConfig, a
 * register-protection window measured from the SDK's rtime, foreground state, a minimum gap
 * between triggers and a total count cap. Frequency and count state live in a per-ID ControlState
 * kept in a ConcurrentHashMap, and each state is locked on its own. calcTaskDelay tracks which
 * tags have already had their cold-start delay. shouldCollectData and shouldCollectTopic record
 * the deciding gate as an event code in StatsCache, and a Throwable caught inside a check yields
 * false.
 */
package cn.jiguang.commons.control;

import app.channel2.IpStackMode;
import app.channel2.StateMapper;

import cn.jiguang.commons.collect.BaseCollector;
import cn.jiguang.commons.config.ActionRegistry;
import cn.jiguang.commons.config.ConfigManager;
import cn.jiguang.commons.config.SwitchManager;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.ControlState;
import cn.jiguang.commons.model.DataConfig;
import cn.jiguang.commons.stats.StatsCache;
import cn.jiguang.commons.util.MapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DataCollectionController {
    private List configIds;
    /**
     * Tags that have already received their cold-start delay in calcTaskDelay; guarded by
     * synchronizing on the list itself.
     */
    private List seenTags;
    /**
     * ControlState per config ID, keyed by Integer; count and lastTriggerTime are changed only
     * under that state's own lock, while the collected flag uses compare-and-set.
     */
    private ConcurrentHashMap controlStates;
    /**
     * Config IDs whose register-protection window isInRppWindow raises to at least seven days.
     */
    private List extendedIntervalIds;

    /**
     * Maps a tag through ActionRegistry.tagToConfigId; -1 means no mapping, which
     * shouldCollectTopic treats as skip.
     */
    public int getConfigIdForTag(String tag) {
        Integer configId = ActionRegistry.tagToConfigId.get(tag);
        return configId != null ? configId.intValue() : -1;
    }

    /**
     * Caps how many times an ID may pass. A non-positive collectCount means unlimited; otherwise
     * the counter is read and incremented under the state's lock, so two threads can't both take
     * the last slot. Example: with collectCount 3, the first three passing calls raise count to 1,
     * 2 and 3, and the fourth is refused.
     */
    private boolean checkCountLimit(int configId, DataConfig cfg) {
        long collectCount = cfg.getCollectCount();
        if (collectCount <= 0) {
            return true;
        }
        ControlState state = getControlState(configId, cfg);
        synchronized (state) {
            int count = state.count;
            if (count >= collectCount) {
                Logger.info("DataCollectionController", "scd:" + configId + " count limited:" + state.count + "/" + collectCount);
                return false;
            }
            state.count = count + 1;
            Logger.info("DataCollectionController", "scd:" + configId + " count check ok:" + state.count + "/" + collectCount);
            return true;
        }
    }

    /**
     * Allows collection when the SDK reports foreground, or in background when the config's
     * backgroundState is anything other than 0.
     */
    private boolean checkForeground(DataConfig cfg) {
        boolean foreground = SdkStateManager.getInstance().isForeground();
        Logger.info("DataCollectionController", "fg check:" + foreground);
        return foreground || cfg.getBackgroundState() != 0;
    }

    /**
     * Called only from the constructor, so every container is non-null before any check runs.
     */
    private void init() {
        // Register all known config IDs
        configIds = new ArrayList(ActionRegistry.allConfigIds);
        
        // Initialize collections
        seenTags = new ArrayList();
        controlStates = new ConcurrentHashMap();
        
        // Initialize extended interval IDs
        extendedIntervalIds = new ArrayList();
        // 1106 is the only entry, so only that ID gets the seven-day minimum protection window.
        extendedIntervalIds.add(Integer.valueOf(1106));
    }

    /**
     * Enforces methodFreq, read as milliseconds between allowed triggers. 0 disables the check, -1
     * allows one pass per state, any other negative value passes, and a positive value passes only
     * once at least that long has gone by since the last allowed trigger.
     */
    private boolean checkFrequency(int configId, DataConfig cfg) {
        int methodFreq = cfg.getMethodFreq();
        if (methodFreq == 0) {
            Logger.info("DataCollectionController", "scd:" + configId + " freq 0");
            return true;
        }
        ControlState state = getControlState(configId, cfg);
        long now = System.currentTimeMillis();
        // The -1 case needs no lock, because the compare-and-set on collected alone picks the
        // single caller that flips it from false to true and passes.
        if (methodFreq == -1) {
            if (state.collected.compareAndSet(false, true)) {
                Logger.info("DataCollectionController", "scd:" + configId + " freq -1 check ok");
                return true;
            }
            Logger.info("DataCollectionController", "scd:" + configId + " freq -1 collected");
            return false;
        }
        if (methodFreq <= 0) {
            return true;
        }
        // Reading and writing lastTriggerTime under the state lock keeps two callers in the same
        // window from both passing.
        synchronized (state) {
            // lastTriggerTime starts at 0, so the first call sees an elapsed time of about the
            // whole epoch and passes; abs also turns a stored time ahead of the clock into a
            // distance. Example: methodFreq 60000 and a trigger 30000 ms ago give 30000 < 60000,
            // so the call is skipped; at exactly 60000 it is allowed.
            long elapsed = Math.abs(now - state.lastTriggerTime);
            long limitSeconds = methodFreq / 1000;
            if (elapsed < methodFreq) {
                Logger.info("DataCollectionController", "scd:" + configId + " freq check: elapsed:" + (elapsed / 1000) + "s, limit:" + limitSeconds + "s, result:skip");
                return false;
            }
            // The timestamp moves only on a pass, so rejected calls do not extend the wait.
            state.lastTriggerTime = now;
            Logger.info("DataCollectionController", "scd:" + configId + " freq check: elapsed:" + (elapsed / 1000) + "s, limit:" + limitSeconds + "s, result:allow");
            return true;
        }
    }

    /**
     * Fetches or lazily makes the ControlState for an ID through MapUtil.getOrCreate, with
     * ControlStateCreator as the source of a new one.
     */
    private ControlState getControlState(int configId, DataConfig cfg) {
        return (ControlState) MapUtil.getOrCreate(controlStates, Integer.valueOf(configId), new ControlStateCreator(this, configId));
    }

    DataCollectionController() {
        init();
    }

    /**
     * The holder's static field is built by JVM class initialization on first access, so every
     * caller shares one controller and its per-ID state.
     */
    public static DataCollectionController getInstance() {
        return DataCollectionControllerHolder.instance;
    }

    /**
     * Same as shouldCollectData with forcing off.
     */
    public boolean shouldCollect(int configId) {
        return shouldCollectData(configId, false);
    }

    /**
     * Authentication and the per-ID switch are checked even when forceCollect is set; only the
     * later gates in shouldCollectFromService can be bypassed.
     */
    public boolean shouldCollectData(int configId, boolean forceCollect) {
        try {
            if (!SdkStateManager.getInstance().isAuthenticated()) {
                Logger.info("TopicManager", " scd:" + configId + " disabled use no auth");
                StatsCache.getInstance().recordEventCode(configId, 3007);
                return false;
            }
            if (!SwitchManager.getInstance().isEnabled(configId)) {
                StatsCache.getInstance().recordEventCode(configId, 3008);
                return false;
            }
            return shouldCollectFromService(configId, forceCollect);
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("shouldCollectData failed: "), "DataCollectionController");
            return false;
        }
    }

    /**
     * Runs the remaining gates in a fixed order, recording the event code of the first gate that
     * rejects, or 3015 on success. Frequency runs before count, so the counter only advances for
     * calls that already passed the config, protection, foreground and frequency gates.
     */
    private boolean shouldCollectFromService(int configId, boolean forceCollect) {
        try {
            // A forced call returns before the config is even read, so it touches no frequency or
            // count state.
            if (forceCollect) {
                StatsCache.getInstance().recordEventCode(configId, 3009);
                return true;
            }
            DataConfig config = ConfigManager.getInstance().getConfig(configId);
            if (config == null) {
                Logger.info("DataCollectionController", "scd:" + configId + " disabled");
                StatsCache.getInstance().recordEventCode(configId, 3010);
                return false;
            }
            if (isInRppWindow(config)) {
                StatsCache.getInstance().recordEventCode(configId, 3011);
                return false;
            }
            if (!checkForeground(config)) {
                Logger.info("DataCollectionController", "scd:" + configId + " not fg");
                StatsCache.getInstance().recordEventCode(configId, 3012);
                return false;
            }
            if (!checkFrequency(configId, config)) {
                StatsCache.getInstance().recordEventCode(configId, 3013);
                return false;
            }
            if (!checkCountLimit(configId, config)) {
                StatsCache.getInstance().recordEventCode(configId, 3014);
                return false;
            }
            StatsCache.getInstance().recordEventCode(configId, 3015);
            return true;
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("shouldCollectDataFromService failed: "), "DataCollectionController");
            return false;
        }
    }

    /**
     * Topic variant: after mapping the tag to an ID, it applies the auth, switch, config and
     * protection gates. In place of the foreground, frequency and count gates, it compares
     * lastReportTime with the last business time that BaseCollector holds for the tag, and it
     * keeps no ControlState.
     */
    public boolean shouldCollectTopic(String topicTag, long lastReportTime) {
        long interval;
        int configIdForTag = getConfigIdForTag(topicTag);
        if (configIdForTag == -1) {
            Logger.info("TopicManager", topicTag + " no config mapping found, result:skip");
            return false;
        }
        try {
            if (!SdkStateManager.getInstance().isAuthenticated()) {
                Logger.info("TopicManager", topicTag + " scd:" + configIdForTag + " disabled use no auth. result:skip");
                StatsCache.getInstance().recordEventCode(configIdForTag, 3007);
                return false;
            }
            if (!SwitchManager.getInstance().isEnabled(configIdForTag)) {
                StatsCache.getInstance().recordEventCode(configIdForTag, 3008);
                return false;
            }
            DataConfig config = ConfigManager.getInstance().getConfig(configIdForTag);
            if (config == null) {
                Logger.info("TopicManager", topicTag + " scd:" + configIdForTag + " disabled, result:skip");
                StatsCache.getInstance().recordEventCode(configIdForTag, 3010);
                return false;
            }
            if (isInRppWindow(config)) {
                Logger.info("TopicManager", topicTag + " scd:" + configIdForTag + " disabled in rpp, result:skip");
                StatsCache.getInstance().recordEventCode(configIdForTag, 3011);
                return false;
            }
            long lastBizTime = BaseCollector.getLastBizTime(topicTag);
            // A non-positive collectInterval falls back to 86400000 ms, one day.
            if (config.getCollectInterval() > 0) {
                interval = config.getCollectInterval();
            } else {
                interval = 86400000;
            }
            // A last business time of 0 is treated as never collected, so the first collection
            // passes regardless of interval.
            if (lastBizTime == 0) {
                Logger.info("TopicManager", topicTag + " scd:" + configIdForTag + " interval check: first, result:allow");
                StatsCache.getInstance().recordEventCode(configIdForTag, 3015);
                return true;
            }
            // Example: with the one-day default, lastBizTime T and lastReportTime T+90000000 give
            // 90000000 > 86400000, so the call is allowed. Unlike checkFrequency, an elapsed time
            // exactly equal to the interval is skipped.
            long elapsed = Math.abs(lastReportTime - lastBizTime);
            boolean allowed = elapsed > interval;
            long elapsedSeconds = elapsed / 1000;
            long limitSeconds = interval / 1000;
            if (allowed) {
                Logger.info("TopicManager", topicTag + " scd:" + configIdForTag + " interval check: elapsed:" + elapsedSeconds + "s, limit:" + limitSeconds + "s, result:allow");
                StatsCache.getInstance().recordEventCode(configIdForTag, 3015);
            } else {
                Logger.info("TopicManager", topicTag + " scd:" + configIdForTag + " interval check: elapsed:" + elapsedSeconds + "s, limit:" + limitSeconds + "s, result:skip");
                StatsCache.getInstance().recordEventCode(configIdForTag, 3016);
            }
            return allowed;
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("shouldCollectTopic failed: "), "DataCollectionController");
            return false;
        }
    }

    /**
     * Reports whether the config is still inside its register-protection window, the span after
     * the SDK's rtime during which callers refuse collection; a non-positive window means no
     * protection.
     */
    public boolean isInRppWindow(DataConfig dataConfig) {
        int id = dataConfig.getId();
        long registerProtectionTime = dataConfig.getRegisterProtectionTime();
        if (extendedIntervalIds.contains(Integer.valueOf(id))) {
            // at least seven days for these IDs
            registerProtectionTime = Math.max(registerProtectionTime, 604800000L);
        }
        // The seven-day floor is applied before this test, so extended IDs always go on to the
        // time comparison.
        if (registerProtectionTime <= 0) {
            return false;
        }
        long rtime = SdkStateManager.getInstance().getRtime();
        // A non-positive rtime counts as inside the window, so collection stays blocked until a
        // positive time is available.
        if (rtime <= 0) {
            Logger.info("DataCollectionController", "scd:" + id + " server time <=0,value=" + rtime + "result: in rpp");
            return true;
        }
        // Example: a seven-day window of 604800000 ms and an rtime two days ago give an elapsed
        // time of 172800000, which is below the window, so the result is true; abs makes an rtime
        // ahead of the local clock count by its distance too.
        long elapsed = Math.abs(System.currentTimeMillis() - rtime);
        boolean inWindow = registerProtectionTime > elapsed;
        long elapsedSeconds = elapsed / 1000;
        long limitSeconds = registerProtectionTime / 1000;
        if (inWindow) {
            Logger.info("DataCollectionController", "scd:" + id + " elapsed:" + elapsedSeconds + "s, limit:" + limitSeconds + "s, result: in rpp");
        }
        return inWindow;
    }

    /**
     * Returns the tag's interval from ActionRegistry.tagToInterval, or 0 when the tag has no
     * entry.
     */
    public long getTopicInterval(String tag) {
        Long interval = ActionRegistry.tagToInterval.get(tag);
        if (interval != null) {
            return interval.longValue();
        }
        return 0L;
    }

    /**
     * Adds the config's cold-start delay to baseDelay only the first time this controller sees a
     * tag; later calls for the same tag get baseDelay alone. Example: coolStartCollectDelay 30000
     * and baseDelay 5000 give 35000 the first time, then 5000. A missing config or an exception
     * returns baseDelay, and a missing config leaves the tag unmarked.
     */
    public long calcTaskDelay(String topicTag, int configId, long baseDelay) {
        try {
            DataConfig config = ConfigManager.getInstance().getConfig(configId);
            if (config == null) {
                Logger.info("DataCollectionController", "tag:" + topicTag + " scd:" + configId + " no config, delay:" + (baseDelay / 1000) + "s");
                return baseDelay;
            }
            long coolStartCollectDelay = config.getCoolStartCollectDelay();
            // Checking and adding under the list's lock makes the first-sighting test atomic, so
            // concurrent calls for a new tag give the cold-start delay to only one of them.
            synchronized (seenTags) {
                if (seenTags.contains(topicTag)) {
                    coolStartCollectDelay = 0L;
                } else {
                    seenTags.add(topicTag);
                }
            }
            long delay = coolStartCollectDelay + baseDelay;
            Logger.info("DataCollectionController", "tag:" + topicTag + " scd:" + configId + " calc delay:" + (delay / 1000) + "s (cold:" + (coolStartCollectDelay / 1000) + "s + extra:" + (baseDelay / 1000) + "s)");
            return delay;
        } catch (Exception e) {
            IpStackMode.logInfo(e, new StringBuilder("calc task delay failed, tag:").append(topicTag).append(" scd:").append(configId).append(", err:"), "DataCollectionController");
            return baseDelay;
        }
    }

    /**
     * Flag-driven form of the same gates in the same order. Authentication and the config lookup
     * always run, and each boolean turns on one further gate. No StatsCache event code is
     * recorded, and the answer comes back boxed as Boolean.TRUE or Boolean.FALSE.
     */
    public Object shouldCollectAll(int configId, boolean checkSwitch, boolean checkRpp, boolean checkForeground, boolean checkFreq, boolean checkCount) {
        try {
            if (!SdkStateManager.getInstance().isAuthenticated()) {
                Logger.info("TopicManager", " scd:" + configId + " disabled use no auth");
                return Boolean.FALSE;
            }
            if (checkSwitch && !SwitchManager.getInstance().isEnabled(configId)) {
                return Boolean.FALSE;
            }
            DataConfig config = ConfigManager.getInstance().getConfig(configId);
            if (config == null) {
                Logger.info("DataCollectionController", "scd:" + configId + " disabled");
                return Boolean.FALSE;
            }
            if (checkRpp && isInRppWindow(config)) {
                return Boolean.FALSE;
            }
            if (checkForeground && !checkForeground(config)) {
                return Boolean.FALSE;
            }
            if (checkFreq && !checkFrequency(configId, config)) {
                return Boolean.FALSE;
            }
            if (checkCount && !checkCountLimit(configId, config)) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("shouldCollectData all enable failed: "), "DataCollectionController");
            return Boolean.FALSE;
        }
    }


}
