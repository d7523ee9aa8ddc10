package model;

/** A group of tracks; value is what the group carries. */
public final class TrackGroup {
  public final Object value;

  public TrackGroup(Object value) {
    this.value = value;
  }
}
