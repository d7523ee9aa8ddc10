/*
 * Action consumer that tells a Host its decoder was initialized and then ready, in that order.
 */
package app.channel2;

public final class ResetConsumer implements util.ActionConsumer {
  public ResetConsumer(Engine engine, String str, long j, long j2) {}

  @Override // util.ActionConsumer
  public final void accept(Object obj) {
    Host host = (Host) obj;
    host.onDecoderInitialized();
    host.onDecoderReady();
  }
}
