package selection;

import java.util.List;

public interface TrackFactory {
  /** The tracks of group to select for the renderer, given each track's support level. */
  List buildTracks(int rendererIndex, model.TrackGroup group, int[] trackSupport);
}
