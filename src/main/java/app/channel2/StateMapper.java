/*
 * Maps a SourceEntry to its descriptor's key, notifies a Host that state was updated, and logs a
 * throwable's message, appended to a caller's builder, at error level under a tag.
 */
package app.channel2;

import model.StateSnapshot;

import source.SourceEntry;

public final class StateMapper implements function.Mapper, util.ActionConsumer {
  public StateMapper() {}

  public StateMapper(Engine engine, StateSnapshot snapshot, int i) {}

  @Override // function.Mapper
  public Object apply(Object obj) {
    return ((SourceEntry) obj).getDescriptor().getKey();
  }

  @Override // util.ActionConsumer
  public void accept(Object obj) {
    ((Host) obj).onStateUpdated();
  }

  public static void logThrowable(Throwable error, StringBuilder builder, String tag) {
    builder.append(error.getMessage());
    cn.jiguang.commons.log.Logger.error(tag, builder.toString());
  }
}
