/*
 * Builds track lists for a renderer by passing the stored TrackParameters and language string,
 * with the group and support flags, to TrackLists.buildForLanguage; as an action consumer it
 * reports a selection event to a Host.
 */
package app.channel2;

import model.TrackGroup;

import selection.TrackFactory;
import selection.TrackLists;
import selection.TrackParameters;

import java.util.List;

public final class TrackBuilder implements TrackFactory, util.ActionConsumer {
  public final Object parameters;
  public final Object language;

  public TrackBuilder(Object parameters, Object language) {
    this.parameters = parameters;
    this.language = language;
  }

  @Override // util.ActionConsumer
  public final void accept(Object obj) {
    ((Host) obj).onSelectionEvent();
  }

  @Override // selection.TrackFactory
  public final List buildTracks(int rendererIndex, TrackGroup group, int[] trackSupport) {
    return TrackLists.buildForLanguage(rendererIndex, group, (TrackParameters) this.parameters, (String) this.language, trackSupport);
  }
}
