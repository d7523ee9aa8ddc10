/*
 * Tests CacheManager's per-id caching, where different ids are kept differently: in memory with a
 * prefs copy, as a file written on the DEVICE_INFO pool, as a list kept outside the memory map, or
 * in memory only. Expiry comes from a test config or from the expiry and timestamp given to
 * updateByType. CacheManager is a singleton, and prefs, lists and files outlive a test, so setup
 * installs test configs and teardown clears them along with TestCache.
 */
package cn.jiguang.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jiguang.commons.config.TestConfigs;
import cn.jiguang.commons.threadpool.PoolType;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.util.FileUtils;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cache by id: each mode, expiry, the list keys. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
  /**
   * The shared singleton, so its state carries over between tests unless cleared.
   */
  private final CacheManager cache = CacheManager.getInstance();

  @Before
  public void init() {
    AppContext.init(RuntimeEnvironment.getApplication());
    TestConfigs.set();
  }

  @After
  public void clear() {
    TestConfigs.clear();
    TestCache.clear();
  }

  /** Waits for the asynchronous writes queued so far (the DEVICE_INFO pool runs one at a time). */
  static void drainDeviceInfoPool() throws InterruptedException {
    CountDownLatch latch = new CountDownLatch(1);
    // Waits up to 5 s and fails the test if the latch task has not run by then.
    ThreadPoolManager.getInstance().execute(latch::countDown, PoolType.DEVICE_INFO);
    assertTrue(latch.await(5, TimeUnit.SECONDS));
  }

  @Test
  public void memoryAndPrefsModeIsReadFromMemoryThenFromThePrefsMarker() {
    cache.update(1614, "aa:bb:cc");
    assertEquals("aa:bb:cc", cache.getMemory(1614));
    // Removing the memory entry makes the next reads skip memory; getPersisted and getEntry then
    // find the value through prefs.
    cache.entries.remove(1614);
    assertNull(cache.getMemory(1614));
    assertEquals("aa:bb:cc", cache.getPersisted(1614));
    assertEquals("aa:bb:cc", cache.getEntry(1614).getData());
  }

  @Test
  public void fileModeWritesTheFileAndMarkerInTheBackground() throws Exception {
    long now = System.currentTimeMillis();
    // Type 2 with a 60 s expiry and the current time. The write happens on the pool, so the test
    // drains the pool before clearing memory and loading.
    cache.updateByType(4001, "{\"k\":1}", 2, 60_000, now);
    cache.updateByType(4002, null, 2, 60_000, now);
    drainDeviceInfoPool();
    cache.entries.clear();
    assertEquals("{\"k\":1}", cache.load(4001));
    // The entry keeps the timestamp passed at write time, not the time of loading.
    assertEquals(now, cache.getEntry(4001).timestamp);
    // A null payload leaves no file, so nothing valid is read back.
    assertNull(cache.load(4002));

    // saveFile writes synchronously, so its file can be read back with no drain.
    cache.saveFile(4003, "direct", null);
    assertEquals("direct", FileUtils.readFileText(FileUtils.buildCacheFileName(4003)));
  }

  @Test
  public void listKeysKeepTheListInMemoryWithAMarker() throws Exception {
    List<String> packages = List.of("com.a", "com.b");
    // The list survives entries.clear() because it is kept outside the memory map, so load still
    // returns it after the drain.
    cache.update(1100, packages);
    assertEquals(packages, cache.getMemory(1100));
    drainDeviceInfoPool();
    cache.entries.clear();
    assertEquals(packages, cache.load(1100));
  }

  @Test
  public void memoryOnlyModeLeavesNothingBehind() {
    List<String> scans = List.of("scan");
    cache.update(1505, scans);
    assertEquals(scans, cache.getMemory(1505));
    // Id 1505 writes nothing to prefs, so the value is gone once the memory entry is removed.
    assertNull(cache.getPersisted(1505));
    cache.entries.remove(1505);
    assertNull(cache.getMemory(1505));
  }

  @Test
  public void expiryFollowsTheConfigAndDropsMemoryPrefsAndFiles() throws Exception {
    // An expiry of 0 from the config means the value written is already expired, so neither memory
    // nor prefs returns it.
    TestConfigs.set("{id:1104,expiredTime:0}");
    cache.update(1104, "x");
    assertNull(cache.getMemory(1104));
    assertNull(cache.getPersisted(1104));

    long longAgo = System.currentTimeMillis() - 10_000;
    // A timestamp 10 s old with a 5 s expiry is expired at write time, so nothing is kept in
    // memory, as an entry or in prefs.
    cache.updateByType(1112, "7", 0, 5_000, longAgo);
    assertNull(cache.getMemory(1112));
    assertNull(cache.getEntry(1112));
    assertNull(cache.getPersisted(1112));

    cache.updateByType(4004, "stale", 2, 5_000, longAgo);
    drainDeviceInfoPool();
    // The expired file is still written to disk; load checks expiry, returns null and deletes the
    // file.
    assertTrue(FileUtils.getFilesDirFile(FileUtils.buildCacheFileName(4004)).exists());
    assertNull(cache.load(4004));
    assertFalse(FileUtils.getFilesDirFile(FileUtils.buildCacheFileName(4004)).exists());
  }
}
