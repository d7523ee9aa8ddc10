package app.channel2;

/**
 * Passes the owner, index and offset captured at construction to the host unchanged on every call.
 */
public final class OffsetTask implements util.ActionConsumer {
  public final Engine owner;
  public final int index;
  public final long offset;
public OffsetTask(Engine owner, int index, long offset, long unused) {
    this.owner = owner;
    this.index = index;
    this.offset = offset;
  }

  /**
   * Passes the owner, {@code index} and {@code offset} to
   * {@link app.channel2.Host#onOffset(Engine, int, long)}.
   */
  @Override
  public final void accept(Object o) {
    ((app.channel2.Host) o).onOffset(owner, index, offset);
  }
}
