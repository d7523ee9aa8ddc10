package app.channel2;

import android.media.metrics.LogSessionId;

import java.util.Objects;

/** Wraps the LogSessionId a SessionHolder gives back. */
public final class SessionHandle {
  public static final SessionHandle empty = new SessionHandle(LogSessionId.LOG_SESSION_ID_NONE);

  public final LogSessionId id;

  public SessionHandle(LogSessionId id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof SessionHandle && Objects.equals(id, ((SessionHandle) obj).id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
