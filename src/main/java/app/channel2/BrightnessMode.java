/*
 * Static helpers for the Brightness values: ordinal-to-code and ordinal-to-name lookups and
 * reverse lookup by name. An instance also acts on a Host by calling onLevelChanged, and as a
 * mapper wraps an entry's value in a one-element list.
 */
package app.channel2;

import enums.ValueSet;

public final class BrightnessMode implements util.ActionConsumer, function.Mapper {
  /**
   * Code is the ordinal minus one, so 3 gives 2. An ordinal outside 1 to 5 throws
   * NullPointerException through throw null.
   */
  public static long toCode(int ordinal) {
    switch (ordinal) {
      case 1:
        return 0L;
      case 2:
        return 1L;
      case 3:
        return 2L;
      case 4:
        return 3L;
      case 5:
        return 4L;
    }
    throw null;
  }

  /** Logs {@code where} followed by {@code error} under the tag {@code tag}. */
  public static void logError(String where, Throwable error, String tag) {
    cn.jiguang.commons.log.Logger.error(tag, new StringBuilder(where).append(error).toString());
  }

  public static String nameOf(int i) {
    if (i == 1) {
      return "Brightness.light";
    }
    if (i == 2) {
      return "Brightness.dark";
    }
    throw null;
  }

  /**
   * Returns the first ordinal from ValueSet.values(2) whose nameOf equals str. If none matches, it
   * throws NoSuchFieldException.
   */
  public static int valueOf(String str) throws NoSuchFieldException {
    int[] values = ValueSet.values(2);
    for (int i : values) {
      if (nameOf(i).equals(str)) {
        return i;
      }
    }
    throw new NoSuchFieldException(unnamed.StringUtil.concat("No such Brightness: ", str));
  }

  @Override public Object apply(Object input) {
    return collections.FixedList.singleton(((model.Entry) input).value);
  }
  @Override public void accept(Object o) { ((app.channel2.Host) o).onLevelChanged(); }

  public BrightnessMode() {}

  public BrightnessMode(Engine engine, float level) {}
}
