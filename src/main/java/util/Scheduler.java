package util;

import android.os.Build;

public final class Scheduler {
  /** The API level this runs on. */
  public static final int sdkInt = Build.VERSION.SDK_INT;

  private Scheduler() {}
}
