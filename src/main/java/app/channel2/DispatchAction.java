/*
 * Carries a mode that picks the Host callback: mode 0 reports a source event and any other mode
 * reports a source error; accept reads only the mode.
 */
package app.channel2;

public final class DispatchAction implements util.ActionConsumer {
  // Selects which host callback accept() invokes.
  public final int mode;
  public final Object value;

  public DispatchAction(Engine engine, Object value, int mode) {
    this.mode = mode;
    this.value = value;
  }

  @Override // util.ActionConsumer
  public final void accept(Object obj) {
    switch (this.mode) {
      case 0:
        ((Host) obj).onSourceEvent();
        return;
      default:
        ((Host) obj).onSourceError();
        return;
    }
  }
}
