/*
 * Tests that a BaseCollector subclass runs doCollect or onCollected on the given pool: force is
 * false for collect and true for collectForce, and collect with extra JSON goes to onCollected.
 * Runs are recorded from the pool thread into a blocking queue and polled with a 5 s timeout, so
 * next() returns null instead of hanging when nothing runs.
 */
package cn.jiguang.commons.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.jiguang.commons.config.TestConfigs;
import cn.jiguang.commons.threadpool.PoolType;
import cn.jiguang.commons.util.AppContext;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A BaseCollector subclass collects on a pool, now or after calcTaskDelay's delay. */
@RunWith(RobolectricTestRunner.class)
public class BaseCollectorTest {
  /**
   * Holds at most 10 records; add throws IllegalStateException once the queue is full.
   */
  private final BlockingQueue<String> runs = new ArrayBlockingQueue<>(10);

  private BaseCollector collector(String tag) {
    return new BaseCollector() {
      @Override public String getTag() { return tag; }
      @Override public void doCollect(boolean force) { runs.add("collect force=" + force); }
      @Override public void onCollected(boolean force, JSONObject extra) {
        runs.add("collected force=" + force + " " + extra);
      }
    };
  }

  @Before
  public void init() {
    AppContext.init(RuntimeEnvironment.getApplication());
    TestConfigs.set();
  }

  @After
  public void clear() {
    TestConfigs.clear();
  }

  private String next() throws InterruptedException {
    return runs.poll(5, TimeUnit.SECONDS);
  }

  @Test
  public void eachEntryRunsItsStepOnThePool() throws Exception {
    BaseCollector collector = collector("no-mapping");
    collector.collect(PoolType.DEVICE_INFO);
    assertEquals("collect force=false", next());
    collector.collectForce(PoolType.NETWORK);
    assertEquals("collect force=true", next());
    collector.collect(PoolType.DEVICE_INFO, new JSONObject().put("k", 1));
    // Collecting with extra JSON reaches onCollected with force true and that same JSON.
    assertEquals("collected force=true {\"k\":1}", next());
  }

  @Test
  public void theFirstRunOfATagWaitsForTheColdStartDelay() throws Exception {
    // With a 1000 ms cold-start delay configured, the first collect for this tag arrives no sooner
    // than 1 s. The second arrives in under 900 ms, so the delay applies only to the first run.
    TestConfigs.set("{id:3101,coolStartCollectDelay:1000}");
    BaseCollector collector = collector("JEXS");
    long start = System.nanoTime();
    collector.collect(PoolType.DEVICE_INFO);
    assertEquals("collect force=false", next());
    // nanoTime is used for the timing checks because it is monotonic, unlike wall-clock time.
    assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1000));
    start = System.nanoTime();
    collector.collect(PoolType.DEVICE_INFO);
    assertEquals("collect force=false", next());
    assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(900));
  }
}
