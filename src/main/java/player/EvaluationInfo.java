package player;

/** A track evaluation; passed to event consumers, which drop it. */
public final class EvaluationInfo {}
