/*
 * Maps clipboard format codes to their MIME name and back, concatenates strings, and as an action
 * consumer tells a Host that the secondary decoder was initialized and then ready, in that order.
 */
package app.channel2;

import enums.ValueSet;

public final class ClipboardFormat implements util.ActionConsumer {
  public ClipboardFormat(Engine engine, String str, long j, long j2) {}

  /**
   * Only code 1 has a name, "text/plain"; any other code throws a NullPointerException through
   * throw null.
   */
  public static String clipboardFormatName(int i) {
    if (i == 1) {
      return "text/plain";
    }
    throw null;
  }

  public static int findClipboardFormat(String str) throws NoSuchFieldException {
    for (int i : ValueSet.values(1)) {
      clipboardFormatName(i);
      if ("text/plain".equals(str)) {
        return i;
      }
    }
    throw new NoSuchFieldException("No such ClipboardContentFormat: ".concat(str));
  }

  public static String concat3(String prefix, String middle, String suffix) {
    return new StringBuilder(prefix).append(middle).append(suffix).toString();
  }

  @Override // util.ActionConsumer
  public void accept(Object obj) {
    Host host = (Host) obj;
    host.onSecondaryDecoderInitialized();
    host.onSecondaryDecoderReady();
  }
}
