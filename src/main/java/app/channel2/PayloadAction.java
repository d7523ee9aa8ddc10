/*
 * Picks a Host callback by mode: mode 0 reports the first rendered frame, and any other mode
 * passes the stored Payload to onPayloadChanged and then calls onPayloadApplied.
 */
package app.channel2;

import model.Payload;

public final class PayloadAction implements util.ActionConsumer {
  // Selects which host callback accept() invokes.
  public final int mode;
  public final Object value;

  public PayloadAction(Engine engine, Object value, int mode) {
    this.mode = mode;
    this.value = value;
  }

  @Override // util.ActionConsumer
  public final void accept(Object obj) {
    switch (this.mode) {
      case 0:
        ((Host) obj).onRenderedFirstFrame();
        return;
      default:
        // This branch requires value to be a Payload, or the cast fails.
        Payload payload = (Payload) this.value;
        Host host = (Host) obj;
        host.onPayloadChanged(payload);
        int i = payload.value;
        host.onPayloadApplied();
        return;
    }
  }
}
