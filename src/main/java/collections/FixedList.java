/*
 * Wraps a backing list behind AbstractList's get and size, so set, add and remove throw
 * UnsupportedOperationException. The factories supply the backing list: a shared empty one, a
 * copy, or a one-item list.
 */
package collections;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A list that cannot be changed once made. */
public final class FixedList extends AbstractList<Object> {
  private static final FixedList EMPTY = new FixedList(Collections.emptyList());

  private final List<Object> items;

  private FixedList(List<Object> items) {
    this.items = items;
  }

  public static FixedList empty() {
    return EMPTY;
  }

  /**
   * Copies into a new ArrayList, so later changes to the caller's list do not show through.
   */
  public static FixedList copyOf(List list) {
    return new FixedList(new ArrayList<Object>(list));
  }

  public static FixedList singleton(Object item) {
    return new FixedList(Collections.singletonList(item));
  }

  @Override
  public Object get(int index) {
    return items.get(index);
  }

  @Override
  public int size() {
    return items.size();
  }
}
