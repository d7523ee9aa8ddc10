/*
 * Works as a mapper that reads a TrackGroup's value field, and as an action consumer that tells a
 * Host frames were dropped.
 */
package app.channel2;

import model.TrackGroup;

public final class FieldExtractor implements function.Mapper, util.ActionConsumer {
  public FieldExtractor() {}

  public FieldExtractor(int i, long j, Engine engine) {}

  @Override // function.Mapper
  public Object apply(Object obj) {
    return ((TrackGroup) obj).value;
  }

  @Override // util.ActionConsumer
  public void accept(Object obj) {
    ((Host) obj).onFramesDropped();
  }
}
