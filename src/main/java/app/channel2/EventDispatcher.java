package app.channel2;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers events to hosts: queued events go to every registered host when the pending run
 * comes, a flagged event straight to the one host given.
 */
public final class EventDispatcher {
  final List<Host> hosts = new ArrayList<>();
  final List<util.ActionConsumer> pending = new ArrayList<>();

  /** The source itself is the event: it is delivered to the host. */
  public static void notifyListener(EventDispatcher dispatcher, model.EventSource source, Host host, model.EventFlags flags) {
    source.event.accept(host);
  }

  /** Delivers each queued event to each host, in order, and empties the queue. */
  public static void runPending(EventDispatcher dispatcher) {
    List<util.ActionConsumer> events;
    synchronized (dispatcher.pending) {
      events = new ArrayList<>(dispatcher.pending);
      dispatcher.pending.clear();
    }
    for (util.ActionConsumer event : events) {
      for (Host host : dispatcher.hosts) {
        event.accept(host);
      }
    }
  }
}
