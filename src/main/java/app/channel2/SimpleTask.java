/*
 * Action that calls a Host's onLoadEvent and drops the engine, event and load data it was given.
 */
package app.channel2;

public final class SimpleTask implements util.ActionConsumer {
public SimpleTask(Engine engine, source.LoadEvent event, source.LoadData data) { }

  /** Calls {@link app.channel2.Host#onLoadEvent()}. */
  @Override
  public final void accept(Object o) {
    ((app.channel2.Host) o).onLoadEvent();
  }
}
