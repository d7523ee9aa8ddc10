/*
 * Tests whether DataCollectionController lets a config id collect now. Each test picks its configs
 * through TestConfigs, sets foreground and auth through SdkStateManager, then calls one of the
 * controller's checks. It then reads the event codes counted by Stats under the id's type.
 * SdkStateManager, PrefsCache and the config cache are shared instances. So setup resets the
 * counts and installs just 3101, and teardown clears configs and the rtime and JEXS keys and
 * restores a foreground, authenticated session. Each later test starts from the same state.
 */
package cn.jiguang.commons.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import cn.jiguang.commons.config.ConfigManager;
import cn.jiguang.commons.config.TestConfigs;
import cn.jiguang.commons.stats.Stats;
import cn.jiguang.commons.stats.StatsCache;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.util.PrefsCache;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * May a config id collect now: each rule and the event code it records in StatsCache
 * (recorded under the id's type: 1100 "11", 1104 "18", 1112 "19", 1500 "6", 1501 "8", 1502 "7",
 * 1505 "9", 1614 "14").
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionControllerTest {
  /**
   * JUnit builds a new test instance for each test, so each test gets its own controller; only the
   * first test uses the shared instance instead.
   */
  private final DataCollectionController controller = new DataCollectionController();

  @Before
  public void init() {
    AppContext.init(RuntimeEnvironment.getApplication());
    // TestConfigs.set replaces the whole list, so every test that sets its own configs lists 3101
    // again.
    TestConfigs.set("{id:3101}");
    StatsCache.getInstance().updateSwitch();
    // Counts start at zero in each test, so the expected maps hold only that test's events.
    Stats.reset();
    session(true, true);
  }

  @After
  public void clear() {
    TestConfigs.clear();
    PrefsCache.getInstance().remove("rtime");
    PrefsCache.getInstance().remove("JEXS");
    session(true, true);
  }

  /**
   * The bundle carries only these two keys. As SdkStateManagerTest shows, keys missing from a
   * bundle leave earlier session values as they were.
   */
  static void session(boolean foreground, boolean auth) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("isForeground", foreground);
    bundle.putBoolean("auth", auth);
    SdkStateManager.getInstance().updateConfig(bundle);
  }

  private static Map<String, Integer> codes(String type) {
    return Stats.counts(type);
  }

  @Test
  public void anIdWithAConfigCollectsInTheForeground() {
    TestConfigs.set("{id:3101}", "{id:1100}");
    assertTrue(DataCollectionController.getInstance().shouldCollectData(1100, false));
    assertTrue(DataCollectionController.getInstance().shouldCollect(1100));
    // Both calls pass, and each records 3015 under type "11", hence the count of 2.
    assertEquals(Map.of("3015", 2), codes("11"));
  }

  @Test
  public void authSwitchForceAndMissingConfigComeFirst() {
    session(true, false);
    // Not being authenticated refuses the id even when force is true.
    assertFalse(controller.shouldCollectData(1104, true));
    assertFalse(controller.shouldCollect(1104));
    assertEquals(Boolean.FALSE, controller.shouldCollectAll(1104, false, false, false, false, false));
    assertEquals(Map.of("3007", 2), codes("18"));
    session(true, true);

    // Ids outside the registry are switched off (3008), even when forced; no type records it.
    assertFalse(controller.shouldCollectData(9999, true));
    // A forced id that has no config still passes, recording 3009 once under "19".
    assertTrue(controller.shouldCollectData(1112, true));
    assertEquals(Map.of("3009", 1), codes("19"));
    // 1500 has no config in this test, so it is refused with 3010 under "6".
    assertFalse(controller.shouldCollect(1500));
    assertEquals(Map.of("3010", 1), codes("6"));
  }

  @Test
  public void protectionWindowRunsFromRtimeAndLastsSevenDaysFor1106() {
    TestConfigs.set("{id:3101}", "{id:1501,registerProtectionTime:60000}", "{id:1106}");
    // With no rtime stored at all, 1501 is still refused.
    assertFalse(controller.shouldCollect(1501));
    PrefsCache.getInstance().putLong("rtime", System.currentTimeMillis() - 30_000);
    // rtime 30 s ago is inside the 60000 ms protection window. The two refusals give the two 3011
    // events under "8".
    assertFalse(controller.shouldCollect(1501));
    assertEquals(Map.of("3011", 2), codes("8"));
    PrefsCache.getInstance().putLong("rtime", System.currentTimeMillis() - 120_000);
    // At 120 s the 60 s window is over. 1106 has no registerProtectionTime and is still inside its
    // window. Only at 8 days (691,200,000 ms, past 7 days = 604,800,000 ms) does it collect.
    assertTrue(controller.shouldCollect(1501));
    assertTrue(controller.isInRppWindow(ConfigManager.getInstance().getConfig(1106)));
    PrefsCache.getInstance().putLong("rtime", System.currentTimeMillis() - 8 * 86_400_000L);
    assertTrue(controller.shouldCollect(1106));
  }

  @Test
  public void inTheBackgroundOnlyConfigsWithABackgroundStateCollect() {
    TestConfigs.set("{id:3101}", "{id:1502}", "{id:1505,backgroundState:1}");
    session(false, true);
    // In the background, 1502 without backgroundState is refused (3012 under "7"), while 1505 with
    // backgroundState 1 passes.
    assertFalse(controller.shouldCollect(1502));
    assertEquals(Map.of("3012", 1), codes("7"));
    assertTrue(controller.shouldCollect(1505));
  }

  @Test
  public void frequencyZeroAlwaysMinusOneOncePositiveIsTheGapInMs() {
    // 1100 has no methodFreq and passes every time. 1614 (-1) passes once, then 3013. 1505 (60000)
    // is refused on a second call within 60 s. Each of the latter two ends with one 3015 and one
    // 3013.
    TestConfigs.set("{id:3101}", "{id:1100}", "{id:1614,methodFreq:-1}", "{id:1505,methodFreq:60000}");
    for (int i = 0; i < 3; i++) {
      assertTrue(controller.shouldCollect(1100));
    }
    assertTrue(controller.shouldCollect(1614));
    assertFalse(controller.shouldCollect(1614));
    assertEquals(Map.of("3015", 1, "3013", 1), codes("14"));
    assertTrue(controller.shouldCollect(1505));
    assertFalse(controller.shouldCollect(1505));
    assertEquals(Map.of("3015", 1, "3013", 1), codes("9"));
    // Checks can be left out, and then nothing is recorded.
    assertEquals(Boolean.TRUE, controller.shouldCollectAll(1505, true, true, true, false, true));
    // The two calls differ only in the fifth flag. Turning it on brings the frequency rule back,
    // and 1505 has already used up its gap above.
    assertEquals(Boolean.FALSE, controller.shouldCollectAll(1505, true, true, true, true, true));
    assertEquals(Map.of("3015", 1, "3013", 1), codes("9"));
  }

  @Test
  public void countLimitRejectsOnceUsedUpAndOnlyPassingCallsUseIt() {
    TestConfigs.set("{id:3101}", "{id:1104,collectCount:2}");
    session(false, true);
    // The background refusal (3012) does not use up the count of 2. Only the two foreground passes
    // (3015 twice) use it, and the two calls after them get 3014.
    assertFalse(controller.shouldCollect(1104));
    session(true, true);
    assertTrue(controller.shouldCollect(1104));
    assertTrue(controller.shouldCollect(1104));
    assertFalse(controller.shouldCollect(1104));
    assertFalse(controller.shouldCollect(1104));
    assertEquals(Map.of("3012", 1, "3015", 2, "3014", 2), codes("18"));
  }

  @Test
  public void topicsCollectFirstThenWhenTheIntervalSinceTheBizTimeHasPassed() {
    TestConfigs.set("{id:3101,collectInterval:60000}");
    // A topic unknown to the controller is refused.
    assertFalse(controller.shouldCollectTopic("NOPE", 0));
    // JEXS passes while no biz time is stored under its key.
    assertTrue(controller.shouldCollectTopic("JEXS", 0));
    long biz = System.currentTimeMillis();
    PrefsCache.getInstance().putLong("JEXS", biz);
    // At exactly biz + 60000 the topic is refused, and at biz + 60001 it passes, so the interval
    // must be strictly exceeded.
    assertFalse(controller.shouldCollectTopic("JEXS", biz + 60_000));
    assertTrue(controller.shouldCollectTopic("JEXS", biz + 60_001));
  }

  @Test
  public void coldStartDelayIsAddedOncePerTag() {
    TestConfigs.set("{id:3101}", "{id:1100,coolStartCollectDelay:30000}");
    // The first call for tag A adds the 30000 ms cold-start delay: 5000 + 30000 = 35000. A second
    // call for A gets the bare 5000. New tag B gets 0 + 30000. 1500 has no config, so C keeps its
    // 5000.
    assertEquals(35_000, controller.calcTaskDelay("A", 1100, 5_000));
    assertEquals(5_000, controller.calcTaskDelay("A", 1100, 5_000));
    assertEquals(30_000, controller.calcTaskDelay("B", 1100, 0));
    assertEquals(5_000, controller.calcTaskDelay("C", 1500, 5_000));
  }
}
