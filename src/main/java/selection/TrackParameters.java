package selection;

/** What a track must meet to be selected. */
public final class TrackParameters {
  /** The lowest support level a track and its renderer must have. */
  public final int minSupport;

  public TrackParameters(int minSupport) {
    this.minSupport = minSupport;
  }
}
