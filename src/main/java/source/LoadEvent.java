package source;

/** A load event; passed to event consumers, which drop it. */
public final class LoadEvent {}
