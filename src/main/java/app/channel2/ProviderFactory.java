/*
 * Holds two untyped slots whose meaning depends on the role in use: as a settings supplier they
 * are a Context and a SourceFactory, and as a track factory they are TrackParameters and an int
 * array; accept tells a Host about a provider event.
 */
package app.channel2;

import model.TrackGroup;

import player.Settings;
import player.SettingsBuilder;

import provider.SettingsSupplier;
import provider.SourceFactory;

import selection.TrackFactory;
import selection.TrackLists;
import selection.TrackParameters;

import android.content.Context;

import java.util.List;

public final class ProviderFactory implements TrackFactory, util.ActionConsumer, SettingsSupplier {
  public final Object first;
  public final Object second;

  public ProviderFactory(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  @Override // util.ActionConsumer
  public final void accept(Object obj) {
    ((Host) obj).onProviderEvent();
  }

  @Override // provider.SettingsSupplier
  public final Settings get() {
    // Each call builds fresh Settings, creating a new source from the provider with the same
    // context.
    Context ctx = (Context) this.first;
    SourceFactory provider = (SourceFactory) this.second;
    SettingsBuilder builder = new SettingsBuilder(ctx);
    builder.setSource(provider.create(ctx));
    return builder.build();
  }

  @Override // selection.TrackFactory
  public final List buildTracks(int rendererIndex, TrackGroup group, int[] trackSupport) {
    return TrackLists.buildForSupport((TrackParameters) this.first, (int[]) this.second, rendererIndex, group, trackSupport);
  }
}
