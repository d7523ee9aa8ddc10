package app.channel2;

import java.io.IOException;

public final class CallbackTask implements util.ActionConsumer {
  public final source.LoadData callback;
public CallbackTask(Engine engine, source.LoadEvent event, source.LoadData callback, IOException error, boolean flag) { this.callback = callback; }

  /** Calls {@link app.channel2.Host#onLoadError(source.LoadData)} with this task's callback. */
  @Override
  public final void accept(Object o) {
    // The callback is fixed at construction, so every accept reports the same load data.
    ((app.channel2.Host) o).onLoadError(this.callback);
  }
}
