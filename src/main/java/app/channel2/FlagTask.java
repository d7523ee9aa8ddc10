/*
 * Action that calls a Host's onFlagChanged and keeps none of its constructor arguments.
 */
package app.channel2;

public final class FlagTask implements util.ActionConsumer {
public FlagTask(int value, Engine engine, boolean flag) { }

  /** Calls {@link app.channel2.Host#onFlagChanged()}. */
  @Override
  public final void accept(Object o) {
    ((app.channel2.Host) o).onFlagChanged();
  }
}
