package work;

/** What a Worker works on. */
public class WorkItem {}
