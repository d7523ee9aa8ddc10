package model;

/** Where an event came from; holds the event to deliver. */
public final class EventSource {
  public final util.ActionConsumer event;

  public EventSource(util.ActionConsumer event) {
    this.event = event;
  }
}
