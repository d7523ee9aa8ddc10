/*
 * Tests PeriodicTaskScheduler through a callback that records each event name and the name of the
 * thread it ran on. Each cycle is booked as a delayed task on the scheduler's background handler.
 * The tests move Robolectric's clock by idling the main looper and wait for the background thread
 * with short real sleeps. In the default mode every callback runs on the main thread. In executor
 * mode every recorded callback runs on a thread that is not the test's own. Covered are a repeated
 * start, the tick on start, ticks every interval, clamping of the interval, and stop.
 */
package cn.jiguang.commons.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Periodic task scheduler: start, ticks, clamped interval, stop, both delivery modes. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicTaskSchedulerTest {
  /**
   * Copy-on-write lists, because in executor mode callbacks add from pool threads while the test
   * thread reads.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();
  private final List<String> threads = new CopyOnWriteArrayList<>();

  private PeriodicTaskScheduler scheduler(long interval, boolean useExecutor) {
    PeriodicTaskScheduler scheduler = new PeriodicTaskScheduler(interval, useExecutor);
    scheduler.setCallback(new PeriodicTaskCallback() {
      @Override public void onStarted() { record("started"); }
      @Override public void onTick(long time) { record("tick"); }
      @Override public void onError(String error) { record("error " + error); }
      @Override public void onStopped() { record("stopped"); }
    });
    return scheduler;
  }

  private void record(String event) {
    events.add(event);
    threads.add(Thread.currentThread().getName());
  }

  /** Runs the main looper until the condition holds (the background thread works meanwhile). */
  static void await(BooleanSupplier condition) throws InterruptedException {
    // At most 5 s of wall time; the assertion fails with "timed out" when the condition never
    // holds.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  /** Waits until the next cycle is booked on the background looper, then moves the clock on. */
  private static void advance(PeriodicTaskScheduler scheduler, long millis) throws InterruptedException {
    // Waits until the background looper has a delayed task booked. Moving the clock before that
    // would let the next cycle's delay count from after the move.
    await(() -> !shadowOf(scheduler.backgroundHandler.getLooper()).getNextScheduledTaskTime().isZero());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private long ticks() {
    return events.stream().filter("tick"::equals).count();
  }

  @Test
  public void startTicksAtOnceThenEveryIntervalUntilStopped() throws Exception {
    PeriodicTaskScheduler scheduler = scheduler(60_000, false);
    scheduler.start();
    // The repeated start is ignored: only one "started" is recorded.
    scheduler.start();
    await(() -> ticks() == 1);
    assertEquals(List.of("started", "tick"), events);

    // With a 60000 ms interval, no tick comes at 59 s; the one remaining second brings the second
    // tick.
    advance(scheduler, 59_000);
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ticks());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    await(() -> ticks() == 2);

    scheduler.stop();
    await(() -> events.contains("stopped"));
    // Ten more minutes of clock time after stop bring no further ticks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("started", "tick", "tick", "stopped"), events);
    // Delivered on the main thread.
    assertTrue(threads.stream().allMatch(Thread.currentThread().getName()::equals));
  }

  @Test
  public void intervalIsClampedTo30sAnd300s() throws Exception {
    PeriodicTaskScheduler fast = scheduler(1_000, false);
    fast.start();
    await(() -> ticks() == 1);
    // 1000 ms is raised to 30 s: no tick at 29 s, and the second tick after one more second.
    advance(fast, 29_000);
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ticks());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    await(() -> ticks() == 2);
    fast.stop();
    await(() -> events.contains("stopped"));

    events.clear();
    PeriodicTaskScheduler slow = scheduler(3_600_000, false);
    slow.start();
    await(() -> ticks() == 1);
    // 3,600,000 ms is lowered to 300 s, so advancing 300,000 ms is enough for the second tick.
    advance(slow, 300_000);
    await(() -> ticks() == 2);
    slow.stop();
    await(() -> events.contains("stopped"));
  }

  @Test
  public void executorModeDeliversOnAPoolThread() throws Exception {
    PeriodicTaskScheduler scheduler = scheduler(30_000, true);
    scheduler.start();
    await(() -> events.contains("started") && ticks() == 1);
    advance(scheduler, 30_000);
    await(() -> ticks() == 2);
    scheduler.stop();
    await(() -> events.contains("stopped"));
    String main = Thread.currentThread().getName();
    assertTrue(threads.stream().noneMatch(main::equals));
    // The first recorded event, onStarted, also did not run on a thread named jg_c_hrt.
    assertNotEquals("jg_c_hrt", threads.get(0));
  }
}
