package player;

import android.content.Context;

/** Player settings: the context they were made in and the media source. */
public final class Settings {
  public final Context context;
  public final Object source;

  Settings(Context context, Object source) {
    this.context = context;
    this.source = source;
  }
}
