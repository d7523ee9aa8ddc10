package util;

/** Delivers one event with its flags to the listener it is given. */
public interface PairConsumer {
  void acceptWith(Object listener, model.EventFlags flags);
}
