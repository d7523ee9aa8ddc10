package source;

/** What a load was about; handed to the host on a load error. */
public final class LoadData {}
