package collections;

import java.util.Collections;
import java.util.Map;

/** A map that cannot be changed once built. */
public final class FixedMap {
  private static final FixedMap EMPTY = new FixedMap(Collections.emptyMap());

  private final Map<Object, Object> entries;

  FixedMap(Map<Object, Object> entries) {
    this.entries = entries;
  }

  public static FixedMap empty() {
    return EMPTY;
  }

  public static FixedMapBuilder builder() {
    return new FixedMapBuilder();
  }

  /** The value under key, or null when there is none. */
  public Object get(Object key) {
    return entries.get(key);
  }
}
