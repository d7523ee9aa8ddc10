package work;

/** Where a Worker puts what a step gave. */
public class WorkResult {}
