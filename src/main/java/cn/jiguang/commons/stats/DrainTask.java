package cn.jiguang.commons.stats;

import cn.jiguang.commons.log.Logger;

import java.util.ArrayList;

/**
 * Drains queued entries into the cache file in batches. busy is held for the whole run and is
 * cleared in finally, even after an error, unless the run has already handed it on.
 */
class DrainTask implements Runnable {

    final StatsCache cache;

    DrainTask(StatsCache statsCache) {
        this.cache = statsCache;
    }

    @Override
    public void run() {
        this.cache.busy.compareAndSet(false, true);
        boolean handedOn = false;
        try {
            // drain at most 5000 queued entries per run
            ArrayList<StatsEntry> entries = new ArrayList<>();
            int i = 0;
            while (true) {
                StatsEntry statsEntry = this.cache.queue.poll();
                if (statsEntry == null) {
                    break;
                }
                entries.add(statsEntry);
                this.cache.queueSize.decrementAndGet();
                i++;
                if (i >= 5000) {
                    break;
                }
            }
            if (!entries.isEmpty()) {
                Logger.debug("JEXS", "queue poll count:" + entries.size());
                this.cache.saveEntries(entries);
            }
            // Entries are left over past the batch cap. Releasing busy first lets triggerSave or
            // scheduleSave claim it again. With 500 or more pending, another drain starts at once;
            // fewer wait for a delayed flush.
            if (!this.cache.queue.isEmpty()) {
                this.cache.busy.set(false);
                handedOn = true;
                int pending = this.cache.queueSize.get();
                // queueSize is updated separately from the queue and can drift below zero, so it
                // is clamped here.
                if (pending < 0) {
                    this.cache.queueSize.set(0);
                    pending = 0;
                }
                if (pending >= 500) {
                    this.cache.triggerSave(pending, 0, 0L);
                } else {
                    this.cache.scheduleSave();
                }
            } else {
                this.cache.lastTriggerSize.set(0);
            }
        } catch (Throwable th) {
            Logger.warn("JEXS", "process bundles err: " + th.getMessage());
        } finally {
            // After handing on, busy may belong to the drain that triggerSave started.
            if (!handedOn) {
                this.cache.busy.set(false);
            }
        }
    }
}
