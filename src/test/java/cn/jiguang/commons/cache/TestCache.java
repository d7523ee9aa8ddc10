package cn.jiguang.commons.cache;

import cn.jiguang.commons.config.ActionRegistry;
import cn.jiguang.commons.util.ListCache;
import cn.jiguang.commons.util.PrefsCache;

/** Test helper: forgets cached values (memory, lists, prefs markers), which outlive a test. */
public final class TestCache {
  private TestCache() {
  }

  public static void clear() {
    CacheManager.getInstance().entries.clear();
    for (int id : ActionRegistry.allConfigIds) {
      ListCache.remove(id);
      PrefsCache.getInstance().remove(String.valueOf(id));
    }
  }
}
