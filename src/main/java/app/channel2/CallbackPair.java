/*
 * Adapts a stored dispatcher and event source into two callback shapes: accept forwards a plain
 * listener event to a Host, while acceptWith hands the dispatcher, source, host and flags to
 * EventDispatcher.notifyListener.
 */
package app.channel2;

import model.EventFlags;
import model.EventSource;

public final class CallbackPair implements util.PairConsumer, util.ActionConsumer {
  public final Object dispatcher;
  public final Object state;

  public CallbackPair(Object dispatcher, Object state) {
    this.dispatcher = dispatcher;
    this.state = state;
  }

  @Override // util.ActionConsumer
  public final void accept(Object obj) {
    ((Host) obj).onListenerEvent();
  }

  @Override // util.PairConsumer
  public final void acceptWith(Object obj, EventFlags flags) {
    EventDispatcher.notifyListener((EventDispatcher) this.dispatcher, (EventSource) this.state, (Host) obj, flags);
  }
}
