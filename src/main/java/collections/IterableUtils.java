package collections;

public final class IterableUtils {
  private IterableUtils() {}

  /** The last element; the iterable must not be empty. */
  public static Object getLast(Iterable iterable) {
    Object last = null;
    for (Object item : iterable) {
      last = item;
    }
    return last;
  }
}
