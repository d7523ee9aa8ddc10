package model;

/** A player state snapshot; passed to event consumers, which drop it. */
public final class StateSnapshot {}
