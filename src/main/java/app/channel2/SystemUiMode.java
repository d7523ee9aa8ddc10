/*
 * Translates system UI mode codes 1 to 4 to their SystemUiMode names and back, acts as a codec
 * selector that delegates queries straight to CodecUtil.getCodecs, tells a Host the mode changed,
 * and logs exception messages.
 */
package app.channel2;

import codec.CodecSelector;
import codec.CodecUtil;
import codec.QueryException;

import enums.ValueSet;

import unnamed.StringUtil;

import java.util.List;

public final class SystemUiMode implements util.ActionConsumer, CodecSelector {
  @Override // codec.CodecSelector
  public final List queryList(String mimeType, boolean secure, boolean tunneling) throws QueryException {
    return CodecUtil.getCodecs(mimeType, secure, tunneling);
  }

  public SystemUiMode() {}

  public SystemUiMode(Engine engine, int i) {}

  public static String systemUiModeName(int i) {
    if (i == 1) {
      return "SystemUiMode.leanBack";
    }
    if (i == 2) {
      return "SystemUiMode.immersive";
    }
    if (i == 3) {
      return "SystemUiMode.immersiveSticky";
    }
    // Codes outside 1 to 4 throw NullPointerException through throw null.
    if (i != 4) {
      throw null;
    }
    return "SystemUiMode.edgeToEdge";
  }

  /**
   * Returns the first code from ValueSet.values(4) whose name equals str exactly, so
   * "SystemUiMode.immersive" yields 2; anything else throws NoSuchFieldException.
   */
  public static int findSystemUiMode(String str) throws NoSuchFieldException {
    for (int i : ValueSet.values(4)) {
      if (systemUiModeName(i).equals(str)) {
        return i;
      }
    }
    throw new NoSuchFieldException(StringUtil.concat("No such SystemUiMode: ", str));
  }

  @Override // util.ActionConsumer
  public void accept(Object obj) {
    ((Host) obj).onModeChanged();
  }

  public static void logException(Exception e, StringBuilder builder, String tag) {
    builder.append(e.getMessage());
    cn.jiguang.commons.log.Logger.error(tag, builder.toString());
  }
}
