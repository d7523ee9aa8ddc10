package util;

/** Delivers one event to the listener it is given. */
public interface ActionConsumer {
  void accept(Object listener);
}
