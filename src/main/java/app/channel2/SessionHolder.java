/*
 * Pairs a string tag with an optional media metrics log session, using the LogSessionId form from
 * Android S onward and a session-less form that its constructor allows only below S.
 */
package app.channel2;

import android.media.metrics.LogSessionId;
import android.os.Build;

import java.util.Objects;

public final class SessionHolder {
  private final SessionHandle session;
  private final Object lock;
  public final String tag;

  static {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      new SessionHolder("");
    } else {
      new SessionHolder(SessionHandle.empty, "");
    }
  }

  private SessionHolder(SessionHandle sessionHandle, String tag) {
    this.session = sessionHandle;
    this.tag = tag;
    this.lock = new Object();
  }

  public SessionHolder(LogSessionId logSessionId, String tag) {
    this(new SessionHandle(logSessionId), tag);
  }

  public SessionHolder(String tag) {
    // Calling this constructor on Android S or later fails the state check.
    util.Checks.checkState(Build.VERSION.SDK_INT < Build.VERSION_CODES.S);
    this.tag = tag;
    this.session = null;
    this.lock = new Object();
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SessionHolder)) {
      return false;
    }
    SessionHolder sessionHolder = (SessionHolder) obj;
    return Objects.equals(this.tag, sessionHolder.tag)
      && Objects.equals(this.session, sessionHolder.session)
      && Objects.equals(this.lock, sessionHolder.lock);
  }

  @Override
  public final int hashCode() {
    // Uses the same three fields as equals, which keeps hashCode consistent with it.
    return Objects.hash(this.tag, this.session, this.lock);
  }

  /**
   * Reads the id from the session handle, which the string-only constructor leaves null, so this
   * needs a holder built with a LogSessionId.
   */
  public final LogSessionId getLogSessionId() {
    return this.session.id;
  }
}
