package player;

/** A snapshot of the player handed to the host. */
public final class Snapshot {}
