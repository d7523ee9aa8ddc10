package media;

/** The player's state as a SelectionTracker reads it; the player hands it in. */
public interface PlaybackState {
  Timeline getTimeline();

  int getCurrentPeriodIndex();

  boolean isPlayingAd();

  /** The content position in milliseconds. */
  long getPosition();

  int getCurrentAdGroupIndex();

  int getCurrentAdIndexInAdGroup();
}
