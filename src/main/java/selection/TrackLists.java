package selection;

import java.util.ArrayList;
import java.util.List;

/** Builds the list of selectable track indexes of a group. */
public final class TrackLists {
  private TrackLists() {}

  /** The tracks with enough support, none when the renderer itself has too little. */
  public static List buildForSupport(TrackParameters parameters, int[] rendererSupport, int rendererIndex, model.TrackGroup group, int[] trackSupport) {
    if (rendererSupport[rendererIndex] < parameters.minSupport) {
      return new ArrayList<Integer>();
    }
    return supported(parameters, trackSupport);
  }

  /** The tracks with enough support, none when the group's language (its value) is another. */
  public static List buildForLanguage(int rendererIndex, model.TrackGroup group, TrackParameters parameters, String language, int[] trackSupport) {
    if (!language.equals(group.value)) {
      return new ArrayList<Integer>();
    }
    return supported(parameters, trackSupport);
  }

  private static List<Integer> supported(TrackParameters parameters, int[] trackSupport) {
    List<Integer> tracks = new ArrayList<>();
    for (int i = 0; i < trackSupport.length; i++) {
      if (trackSupport[i] >= parameters.minSupport) {
        tracks.add(i);
      }
    }
    return tracks;
  }
}
