/*
 * Sends the saved counts to the server in slices. The cache file is first moved to the report
 * file, so that new saves start from an empty map. Then the report file is read, each item's stats
 * object is turned into a result string, and each slice is sent as its own payload. The report
 * file and the report timestamps change only after every slice has been sent.
 */
package cn.jiguang.commons.stats;

import app.channel2.StateMapper;

import cn.jiguang.commons.collect.BaseCollector;
import cn.jiguang.commons.control.SdkStateManager;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.util.FileUtils;
import cn.jiguang.commons.util.PrefsCache;
import cn.jiguang.commons.util.SsidUtil;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportTask implements Runnable {

    final StatsCache cache;

    ReportTask(StatsCache statsCache) {
        this.cache = statsCache;
    }

    @Override
    public void run() {
        try {
            try {
                // New saves start a fresh cache file (the cached counts are dropped with it) while
                // the report reads a fixed snapshot. If the copy or the delete throws, nothing is
                // reported this run.
                FileUtils.copyFile(StatsCache.getCacheFileName(), StatsCache.reportFileName);
                FileUtils.deleteFile(StatsCache.getCacheFileName());
                this.cache.cachedMap.set(null);
                Logger.debug("JEXS", "file copied to temp");
            } catch (Throwable th) {
                Logger.warn("JEXS", "file ops err: " + th.getMessage());
                return;
            }
            // A missing or unreadable report file gives an empty object, which ends the run as "no
            // data".
            JSONObject report = FileUtils.readJsonObject(StatsCache.reportFileName);
            if (report == null) {
                report = new JSONObject();
            }
            JSONArray data = report.optJSONArray("data");
            if (data == null) {
                data = new JSONArray();
            }
            if (data.length() == 0) {
                Logger.debug("JEXS", "no data to report");
                return;
            }
            Logger.debug("JEXS", "data types to report:" + data.length());
            // Items change in place, and the slices are cut from the converted array.
            this.cache.convertResults(data);
            ArrayList<JSONArray> slices = SsidUtil.partition(data);
            if (slices != null && !slices.isEmpty()) {
                Logger.debug("JEXS", "report slices:" + slices.size());
                int size = slices.size();
                int i = 0;
                while (i < size) {
                    JSONArray slice = slices.get(i);
                    JSONObject payload = new JSONObject();
                    // The index is raised before it is written, so slices are numbered from 1:
                    // three slices go out as 1/3, 2/3 and 3/3.
                    i++;
                    payload.put("slice_index", i);
                    payload.put("slice_count", size);
                    payload.put("data", slice);
                    // Each slice carries its own random sequence, so slices of one report do not
                    // share it.
                    payload.put("sequence", UUID.randomUUID().toString());
                    SdkStateManager.getInstance().reportData(payload, "exception_stats");
                    Logger.debug("JEXS", "report slice " + i + "/" + size);
                }
                // This point is reached only after every reportData call has returned. If a call
                // throws, the outer catch skips these steps and the report file stays on disk.
                PrefsCache.getInstance().putLong("exception_report_mills", System.currentTimeMillis());
                FileUtils.deleteFile(StatsCache.reportFileName);
                BaseCollector.setLastReportTime("JEXS");
                Logger.debug("JEXS", "report completed");
                return;
            }
            // A null or empty partition leaves the report file in place and records no report
            // time.
            Logger.debug("JEXS", "partition failed");
        } catch (Throwable th) {
            StateMapper.logThrowable(th, new StringBuilder("report err: "), "JEXS");
        }
    }
}
