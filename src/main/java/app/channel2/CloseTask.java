package app.channel2;

/**
 * Holds no state, so every accept makes the same host call.
 */
public final class CloseTask implements util.ActionConsumer {
public CloseTask(Engine engine, int value) { }

  /**
   * Calls {@link app.channel2.Host#onClose()} on the given host.
   *
   * @param o the host instance to drive
   */
  @Override
  public final void accept(Object o) {
    ((app.channel2.Host) o).onClose();
  }
}
