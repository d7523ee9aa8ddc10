/*
 * Runs the config flow end to end against a local ConfigServerStub that serves one DataConfig (id
 * 3101, report interval 60000) and a settings reply. The stub's address reaches the SDK through
 * the jcommon.config.url system property, which must be set before any request. A session set
 * through SdkStateManager supplies the appKey and uid behind the stored signature. The config is
 * then checked through the requestConfig callback and through getConfig. Starting the heartbeat
 * scheduler makes the remote settings land in PrefsCache. A second test feeds
 * ActiveConfigManager.parsePackages a record string with bad entries.
 */
package cn.jiguang.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import cn.jiguang.commons.control.SdkStateManager;
import cn.jiguang.commons.model.ConfigData;
import cn.jiguang.commons.model.DataConfig;
import cn.jiguang.commons.scheduler.DataCollectionScheduler;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.util.PrefsCache;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Config round trip against the config-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFlowTest {
  @Test
  public void configAndSettingsComeFromTheServer() throws Exception {
    DataConfig stats = new DataConfig();
    stats.setId(3101);
    stats.setReportInterval(60000);
    // The last two arguments, 60 and 120, come back below as req_gap and t_interval in PrefsCache.
    ConfigServerStub server = new ConfigServerStub(List.of(stats), "a@b&com.example.app", 60, 120);
    System.setProperty("jcommon.config.url", server.url());
    try {
      AppContext.init(RuntimeEnvironment.getApplication());
      Bundle session = new Bundle();
      session.putString("appKey", "key");
      session.putLong("uid", 42L);
      // appKey "key" and uid 42 are what the sign check below hashes, as the string "key:42".
      SdkStateManager.getInstance().updateConfig(session);

      // requestConfig answers through a callback, so completing a future from it lets the test
      // block for the reply, for at most 10 seconds.
      CompletableFuture<ConfigData> loaded = new CompletableFuture<>();
      ConfigManager.getInstance().requestConfig(loaded::complete);
      assertEquals(60000, loaded.get(10, TimeUnit.SECONDS).getConfig(3101).getReportInterval());
      // After the callback, getConfig reads the config already loaded. An id the server never
      // sent, such as 1608, gives null rather than an empty config.
      assertEquals(60000, ConfigManager.getInstance().getConfig(3101).getReportInterval());
      assertNull(ConfigManager.getInstance().getConfig(1608));

      // The heartbeat's tick requests config, then TopicManager.onHeartbeat asks for the
      // remote settings (ActiveConfigManager.requestIfDue).
      DataCollectionScheduler scheduler = DataCollectionScheduler.getInstance();
      scheduler.start();
      assertTrue(scheduler.isRunning());
      PrefsCache prefs = PrefsCache.getInstance();
      // t_interval is the last of the settings saved, so wait for it.
      for (int i = 0; i < 100 && prefs.getLong("t_interval", 0L) == 0L; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
      }
      assertEquals(60L, prefs.getLong("req_gap", 0L));
      assertEquals(120L, prefs.getLong("t_interval", 0L));
      assertEquals(1, prefs.getInt("al_idx", 0));
      assertEquals(Integer.toHexString("key:42".hashCode()), prefs.getString("sign", ""));
      scheduler.stop();
      // Idling after stop lets any work that stop posted to the main looper run before isRunning
      // is read.
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(scheduler.isRunning());
    } finally {
      // The finally block stops the server and clears the property even when an assertion fails,
      // so later code does not keep the URL of a stopped server.
      server.stop();
      System.clearProperty("jcommon.config.url");
    }
  }

  @Test
  public void parsePackagesSkipsMalformedEmptyAndInvalidRecords() {
    // Of the five records between "&&" only the first and last survive: "broken" has no "&",
    // "&com.example.x" has an empty first part, and "not a pkg!" is no valid package name. "a@b"
    // splits on "@" into the list a, b.
    Map packages = ActiveConfigManager.parsePackages(
        "a@b&com.example.app&&broken&&&com.example.x&&c&not a pkg!&&d&com.example.two");
    assertEquals(Map.of("com.example.app", List.of("a", "b"), "com.example.two", List.of("d")), packages);
    // Empty input yields an empty map, not null.
    assertTrue(ActiveConfigManager.parsePackages("").isEmpty());
  }
}
