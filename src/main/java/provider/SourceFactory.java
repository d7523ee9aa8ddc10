package provider;

import android.content.Context;

/** Makes the media source for a context; handed in by the caller. */
public interface SourceFactory {
  Object create(Context context);
}
