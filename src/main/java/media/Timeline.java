package media;

/** The periods the player knows of, by index. */
public interface Timeline {
  /** The index of the period with this uid, or -1 when it is not in the timeline. */
  int getIndexOfPeriod(Object uid);

  boolean isEmpty();

  Object getUidOfPeriod(int index);

  /** Fills holder with the period at index and returns it. */
  PeriodInfo getPeriod(int index, PeriodInfo holder, boolean setIds);
}
