/*
 * Collects a context and an optional source, then build() passes both into a new Settings; source
 * stays null unless setSource is called.
 */
package player;

import android.content.Context;

public final class SettingsBuilder {
  private final Context context;
  private Object source;

  public SettingsBuilder(Context context) {
    this.context = context;
  }

  public SettingsBuilder setSource(Object source) {
    this.source = source;
    return this;
  }

  public Settings build() {
    return new Settings(context, source);
  }
}
