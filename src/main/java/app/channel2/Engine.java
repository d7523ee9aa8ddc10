package app.channel2;

/** The engine an event came from; opaque here, passed on to the host unchanged. */
public final class Engine {}
