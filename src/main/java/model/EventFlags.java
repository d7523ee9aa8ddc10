package model;

/** The flags that came with an event. */
public final class EventFlags {}
