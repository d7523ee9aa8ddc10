package app.channel2;

import java.io.IOException;

public final class CallbackTask implements util.ActionConsumer {
  public final source.LoadData loadData;
public CallbackTask(Engine engine, source.LoadEvent event, source.LoadData loadData, IOException error, boolean flag) { this.loadData = loadData; }

  /** Calls {@link app.channel2.Host#onLoadError(source.LoadData)} with this task's load data. */
  @Override
  public final void accept(Object o) {
    // The load data is fixed at construction, so every accept reports the same one.
    ((app.channel2.Host) o).onLoadError(this.loadData);
  }
}
