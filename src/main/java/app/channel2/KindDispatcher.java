/*
 * Holds a kind code and a receiver. As a Flutter message handler it sends each incoming message to
 * one handler family chosen by kind, and as an action it calls a Host's onKindEvent.
 */
package app.channel2;

public final class KindDispatcher implements util.ActionConsumer, io.flutter.plugin.common.BasicMessageChannel.MessageHandler<Object> {
  public final int kind;
  public final Object receiver;
public KindDispatcher(int kind, Object receiver) { this.kind = kind; this.receiver = receiver; }

  @Override
  public final void accept(Object o) {
    ((app.channel2.Host) o).onKindEvent();
  }

  @Override
  public final void onMessage(Object message, io.flutter.plugin.common.BasicMessageChannel.Reply<Object> reply) {
    // The receiver must be of the type its kind casts to, or a ClassCastException follows. Kind 2
    // passes no message. Any kind outside 1 to 8, such as 0 or 9, goes to the control handlers.
    switch (kind) {
      case 1:
        app.bridge.BridgeHandlers.handle((app.bridge.ServiceHandle) receiver, message, reply);
        break;
      case 2:
        relay.RelayHandlers.handle((relay.RelayApi) receiver, reply);
        break;
      case 3:
        session.SessionHandlers.handle((session.SessionApi) receiver, message, reply);
        break;
      case 4:
        registry.RegistryHandlers.handle((registry.RegistryApi) receiver, message, reply);
        break;
      case 5:
        app.channel.InboundHandlers.handle((app.channel.InboundApi) receiver, message, reply);
        break;
      case 6:
        app.channel.OutboundHandlers.handle((app.channel.OutboundApi) receiver, message, reply);
        break;
      case 7:
        app.channel.StatusHandlers.handle((app.channel.StatusApi) receiver, message, reply);
        break;
      case 8:
        app.channel.ConfigHandlers.handle((app.channel.ConfigApi) receiver, message, reply);
        break;
      default:
        app.channel.ControlHandlers.handle((app.channel.ControlApi) receiver, message, reply);
        break;
    }
  }
}
