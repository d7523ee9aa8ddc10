package media;

/** One period of a timeline, filled in by Timeline.getPeriod. */
public final class PeriodInfo {
  /** Where the period starts in its window, in microseconds. */
  public long offset;
  /** The start of each ad group in the period, in microseconds, ascending. */
  public long[] adGroupTimes = new long[0];

  /** The last ad group starting at or before position, or -1 when there is none. */
  public int getAdGroupIndexForPosition(long position) {
    int index = -1;
    for (int i = 0; i < adGroupTimes.length && adGroupTimes[i] <= position; i++) {
      index = i;
    }
    return index;
  }
}
