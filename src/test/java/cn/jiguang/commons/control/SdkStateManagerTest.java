/*
 * Tests SdkStateManager on fresh instances rather than the shared one. updateConfig copies session
 * keys from a Bundle into what the getters return. A serverTime key records the offset between
 * server and local clock, which toServerSeconds and getServerTime add. reportData and sendAction
 * hand their payloads to a report channel, whose output the tests read back from log lines under
 * the "ReportSender" tag through ShadowLog.
 */
package cn.jiguang.commons.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import cn.jiguang.commons.util.AppContext;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Session state, its server-time offset, and the report channel. */
@RunWith(RobolectricTestRunner.class)
public class SdkStateManagerTest {
  @Before
  public void init() {
    AppContext.init(RuntimeEnvironment.getApplication());
  }

  /** What the push SDK's report channel (the ReportSender stand-in) was handed. */
  static List<String> sent() {
    // Returns the message of each log line under that tag, in logging order.
    return ShadowLog.getLogsForTag("ReportSender").stream().map(l -> l.msg).collect(Collectors.toList());
  }

  @Test
  public void updateConfigStoresTheSessionTheGettersRead() {
    Bundle bundle = new Bundle();
    bundle.putString("appKey", "app-1");
    bundle.putLong("uid", 42L);
    bundle.putString("password", "pw");
    bundle.putString("KEY_CHANNEL", "store");
    bundle.putInt("jversion", 300);
    bundle.putString("jversion_name", "3.0.0");
    bundle.putBoolean("isForeground", true);
    bundle.putBoolean("auth", false);
    SdkStateManager state = new SdkStateManager();
    // A new instance counts as authenticated before any bundle arrives.
    assertTrue(state.isAuthenticated());
    state.updateConfig(bundle);
    // A null bundle is ignored; the values from the bundle above stay.
    state.updateConfig(null);

    assertEquals("app-1", state.getAppKey());
    assertEquals(42L, state.getUid());
    assertEquals("pw", state.getPassword());
    assertEquals("store", state.getChannel());
    assertEquals(300, state.getJversion());
    assertEquals("3.0.0", state.getJversionName());
    assertTrue(state.isForeground());
    assertFalse(state.isAuthenticated());
    // No serverTime key was given, so the clock is not synced.
    assertFalse(state.isTimeSynced());
    assertEquals("0.0.0-stub", state.getJpushVersionName());

    Bundle back = new Bundle();
    back.putBoolean("auth", true);
    // This bundle holds only auth, so foreground stays true from before.
    state.updateConfig(back);
    assertTrue(state.isAuthenticated());
    assertTrue(state.isForeground());
  }

  @Test
  public void serverTimeAddsTheOffsetBetweenServerAndLocalClockAtLogin() {
    SdkStateManager state = new SdkStateManager();
    Bundle bundle = new Bundle();
    bundle.putLong("serverTime", System.currentTimeMillis() + 3_600_000L);
    state.updateConfig(bundle);
    assertTrue(state.isTimeSynced());
    // The offset is about 3,600,000 ms. Reading 500 as local milliseconds, (500 + 3,600,000) /
    // 1000 = 3600 in integer division. The few ms that pass before updateConfig stay well under
    // the 500 ms margin.
    assertEquals(3600, state.toServerSeconds(500));
    long expected = (System.currentTimeMillis() + 3_600_000L) / 1000;
    // One second of slack covers clock movement and truncation to seconds.
    assertTrue(Math.abs(state.getServerTime() - expected) <= 1);
  }

  @Test
  public void reportsAndActionsGoToTheReportChannel() throws Exception {
    ShadowLog.clear();
    SdkStateManager state = new SdkStateManager();
    JSONObject apps = new JSONObject().put("n", 1);
    // reportData adds "type" and a time key to the passed object itself, which the assertions on
    // apps read afterwards.
    state.reportData(apps, "app_list");
    state.reportData(new JSONObject(), "exception_stats");
    // Null data is not sent, so only three messages appear. sendAction with null data is still
    // sent, carrying action=refresh.
    state.reportData(null, "dropped");
    state.sendAction(null, "refresh");

    List<String> sent = sent();
    assertEquals(3, sent.size());
    assertEquals("app_list", apps.getString("type"));
    assertTrue(apps.has("it"));
    assertTrue(sent.get(0).startsWith("report: {\"n\":1,\"type\":\"app_list\",\"it\":"));
    // The time key differs by type: "it" for app_list, "itime" for exception_stats.
    assertTrue(sent.get(1).startsWith("report: {\"type\":\"exception_stats\",\"itime\":"));
    assertTrue(sent.get(2), sent.get(2).startsWith("action: ") && sent.get(2).contains("action=refresh"));
  }
}
