package cn.jiguang.commons.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jiguang.commons.collect.PathConstants;
import cn.jiguang.commons.config.TestConfigs;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.util.FileUtils;
import cn.jiguang.commons.util.PrefsCache;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Statistics: merged counts in the encoded cache file, the switch, reports in slices. */
@RunWith(RobolectricTestRunner.class)
public class StatsCacheTest {
  private final StatsCache stats = StatsCache.getInstance();

  @Before
  public void init() {
    AppContext.init(RuntimeEnvironment.getApplication());
    enableWithConfig3101();
    Stats.reset();
    PrefsCache.getInstance().remove("JEXS");
    ShadowLog.clear();
  }

  @After
  public void clear() {
    TestConfigs.clear();
  }

  /** Config 3101 switches stats on; its report interval 0 makes every startReport due. */
  private void enableWithConfig3101() {
    TestConfigs.set("{id:3101,reportInterval:0}");
    stats.updateSwitch();
  }

  /**
   * Waits for the n-th payload handed to the report channel, and for the report to end (it sets
   * the last report time), then returns all payloads so far.
   */
  static List<JSONObject> reports(int n) throws Exception {
    long end = System.currentTimeMillis() + 5000;
    List<JSONObject> reports = new ArrayList<>();
    while (true) {
      reports.clear();
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportSender")) {
        reports.add(new JSONObject(item.msg.substring("report: ".length())));
      }
      boolean ended = n == 0 || PrefsCache.getInstance().getLong("JEXS", 0L) != 0L;
      if ((reports.size() >= n && ended) || System.currentTimeMillis() > end) {
        return reports;
      }
      Thread.sleep(10);
    }
  }

  /** type -> "key_count&..." of one report payload. */
  static Map<String, String> results(JSONObject report) throws Exception {
    Map<String, String> results = new java.util.TreeMap<>();
    JSONArray data = report.getJSONArray("data");
    for (int i = 0; i < data.length(); i++) {
      results.put(data.getJSONObject(i).getString("exception_type"), data.getJSONObject(i).getString("result"));
    }
    return results;
  }

  @Test
  public void recordedCountsAreSavedMergedThenReported() throws Exception {
    stats.recordStat("a", "7");
    stats.recordStat("a", "7");
    stats.recordEventCode(1100, 3015);
    stats.recordEventCode(1601, 3015);
    stats.setThreadFlag(true);
    stats.recordCode8Or16("g");
    stats.recordCode9Or15("w");
    stats.clearThreadFlag();
    stats.recordCode8Or16("g");
    stats.recordCode9Or15("w");
    Stats.settle();
    stats.recordStat("a", "7");
    assertEquals(Map.of("a", 3), Stats.counts("7"));

    JSONObject file = FileUtils.readJsonObject(PathConstants.eSCachePath);
    assertEquals(6, file.getJSONArray("data").length());

    stats.startReport();
    JSONObject report = reports(1).get(0);
    assertEquals("exception_stats", report.getString("type"));
    assertEquals(1, report.getInt("slice_index"));
    assertEquals(1, report.getInt("slice_count"));
    assertEquals(Map.of("7", "a_3", "11", "3015_1", "16", "g_1", "15", "w_1", "8", "g_1", "9", "w_1"),
        results(report));
    assertFalse(FileUtils.getFilesDirFile(PathConstants.eSCachePath).exists());
  }

  @Test
  public void countsAlreadyReportedAreNotReportedAgain() throws Exception {
    stats.recordStat("a", "7");
    Stats.settle();
    stats.startReport();
    assertEquals(Map.of("7", "a_1"), results(reports(1).get(0)));

    stats.recordStat("b", "7");
    Stats.settle();
    stats.startReport();
    assertEquals(Map.of("7", "b_1"), results(reports(2).get(1)));
  }

  @Test
  public void withoutConfig3101NothingIsRecordedOrReported() throws Exception {
    TestConfigs.set();
    stats.updateSwitch();
    stats.recordStat("a", "7");
    stats.startReport();
    assertEquals(Map.of(), Stats.counts("7"));
    Thread.sleep(200);
    assertTrue(reports(0).isEmpty());
    enableWithConfig3101();
  }

  @Test
  public void largeReportsGoOutInOrderedSlices() throws Exception {
    for (int i = 0; i < 1500; i++) {
      stats.recordStat(String.format("key-%015d", i), "6");
      stats.recordStat(String.format("key-%015d", i), "7");
    }
    Stats.settle();
    stats.startReport();
    List<JSONObject> reports = reports(2);
    assertEquals(2, reports.size());
    for (int i = 0; i < 2; i++) {
      assertEquals(i + 1, reports.get(i).getInt("slice_index"));
      assertEquals(2, reports.get(i).getInt("slice_count"));
      assertEquals(1, reports.get(i).getJSONArray("data").length());
    }
    assertTrue(results(reports.get(0)).values().iterator().next().startsWith("key-"));
  }
}
