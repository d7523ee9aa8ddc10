package cn.jiguang.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Debounced delayed run on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class DelayedRunnerTest {
  @Test
  public void aLaterScheduleReplacesThePendingTaskUnderItsKey() {
    List<String> ran = new ArrayList<>();
    DelayedRunner runner = DelayedRunner.getInstance();
    runner.schedule("debounce", () -> ran.add("first"), 1000);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    runner.schedule("debounce", () -> ran.add("second"), 1000);
    runner.schedule("other", () -> ran.add("other"), 200);
    assertTrue(runner.isPending("debounce"));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertEquals(List.of("other"), ran);
    assertTrue(runner.isPending("debounce"));
    assertFalse(runner.isPending("other"));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(List.of("other", "second"), ran);
    assertFalse(runner.isPending("debounce"));
    assertFalse(runner.isPending(""));
  }
}
