package media;

/** One period of a timeline, filled in by Timeline.getPeriod. */
public final class PeriodInfo {
  /** Where the period starts in its window, in microseconds. */
  public long offset;
  /** The start of each ad group in the period, in microseconds, ascending. */
  public long[] adGroupTimes = new long[0];

  /** The next ad group for content at position: the first starting after it, or -1 when none. */
  public int getAdGroupIndexForPosition(long position) {
    for (int i = 0; i < adGroupTimes.length; i++) {
      if (adGroupTimes[i] > position) {
        return i;
      }
    }
    return -1;
  }
}
