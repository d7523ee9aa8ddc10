/*
 * Provides two string-concatenation helpers and, as an action consumer, tells a Host that enabled
 * state changed and then was updated, in that order.
 */
package app.channel2;

public final class TextBuilder implements util.ActionConsumer {
  public TextBuilder(Engine engine, boolean z) {}

  public static String appendTwo(StringBuilder builder, String first, String second) {
    return builder.append(first).append(second).toString();
  }

  public static StringBuilder newBuilderWith2(String a, String b) {
    return new StringBuilder().append(a).append(b);
  }

  @Override // util.ActionConsumer
  public void accept(Object obj) {
    Host host = (Host) obj;
    host.onEnabledChanged();
    host.onEnabledUpdated();
  }
}
