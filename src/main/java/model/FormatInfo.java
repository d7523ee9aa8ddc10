package model;

/** A media format description; passed to event consumers, which drop it. */
public final class FormatInfo {}
