package cn.jiguang.commons.stats;

import java.util.HashMap;
import java.util.Map;

/** Test helper: waits until StatsCache has saved what was recorded, and reads its counts. */
public final class Stats {
  private Stats() {
  }

  /** Waits until nothing is queued, draining or waiting for a delayed flush. */
  public static void settle() {
    StatsCache cache = StatsCache.getInstance();
    long end = System.currentTimeMillis() + 5000;
    while (!cache.queue.isEmpty() || cache.busy.get()
        || (cache.saveFuture != null && !cache.saveFuture.isDone())) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("stats not saved in time");
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The saved counts of one type ({} when none). */
  @SuppressWarnings("unchecked")
  public static Map<String, Integer> counts(String type) {
    settle();
    Map<String, Map<String, Integer>> map = (Map<String, Map<String, Integer>>) StatsCache.getInstance().cachedMap.get();
    return map == null || map.get(type) == null ? new HashMap<>() : map.get(type);
  }

  /** Forgets the counts an earlier test left (each test has a fresh files dir). */
  public static void reset() {
    settle();
    StatsCache.getInstance().cachedMap.set(null);
  }
}
