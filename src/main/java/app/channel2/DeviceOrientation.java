/*
 * Converts device orientation codes 1 to 4 to their DeviceOrientation names and back, offers small
 * StringBuilder helpers, and as an action consumer notifies a Host that a flag changed.
 */
package app.channel2;

import enums.ValueSet;

import unnamed.StringUtil;

public final class DeviceOrientation implements util.ActionConsumer {
  public DeviceOrientation(int i, Engine engine, boolean z) {}

  public static String deviceOrientationName(int i) {
    if (i == 1) {
      return "DeviceOrientation.portraitUp";
    }
    if (i == 2) {
      return "DeviceOrientation.portraitDown";
    }
    if (i == 3) {
      return "DeviceOrientation.landscapeLeft";
    }
    // Codes outside 1 to 4 throw a NullPointerException through throw null.
    if (i != 4) {
      throw null;
    }
    return "DeviceOrientation.landscapeRight";
  }

  /**
   * Scans the codes from ValueSet.values(4) and returns the first whose name equals str exactly,
   * so "DeviceOrientation.landscapeLeft" gives 3; when no name matches it throws
   * NoSuchFieldException naming str.
   */
  public static int findDeviceOrientation(String str) throws NoSuchFieldException {
    for (int i : ValueSet.values(4)) {
      if (deviceOrientationName(i).equals(str)) {
        return i;
      }
    }
    throw new NoSuchFieldException(StringUtil.concat("No such DeviceOrientation: ", str));
  }

  /**
   * newBuilder("code ", 5, "!") yields a builder holding "code 5!".
   */
  public static StringBuilder newBuilder(String prefix, int codeValue, String suffix) {
    return new StringBuilder(prefix).append(codeValue).append(suffix);
  }

  public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
    return builder.append(value).append(suffix).toString();
  }

  @Override // util.ActionConsumer
  public void accept(Object obj) {
    ((Host) obj).onFlagChanged();
  }
}
