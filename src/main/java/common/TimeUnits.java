/*
 * Converts milliseconds to microseconds by multiplying by 1000, so 5 ms gives 5000.
 */
package common;

public final class TimeUnits {
  private TimeUnits() {}

  /** Milliseconds to microseconds. */
  public static long convert(long ms) {
    return ms * 1000;
  }
}
