package collections;

import java.util.HashMap;
import java.util.Map;

/** Collects entries for a FixedMap; a key put twice keeps its last value. */
public final class FixedMapBuilder {
  private final Map<Object, Object> entries = new HashMap<>();

  public FixedMapBuilder put(Object key, Object value) {
    entries.put(key, value);
    return this;
  }

  public FixedMap build() {
    return new FixedMap(new HashMap<>(entries));
  }
}
