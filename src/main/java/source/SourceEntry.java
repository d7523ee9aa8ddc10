package source;

/** A media source entry and its descriptor. */
public final class SourceEntry {
  private final SourceDescriptor descriptor;

  public SourceEntry(SourceDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public SourceDescriptor getDescriptor() {
    return descriptor;
  }
}
