package source;

/** Describes a media source by its key. */
public final class SourceDescriptor {
  private final Object key;

  public SourceDescriptor(Object key) {
    this.key = key;
  }

  public Object getKey() {
    return key;
  }
}
