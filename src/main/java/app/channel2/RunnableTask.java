/*
 * Defers one of two jobs to whatever runs it: mode 0 passes the target to
 * EventDispatcher.runPending, and any other mode passes it to k_2.D.
 */
package app.channel2;

public final class RunnableTask implements Runnable {
  // Selects which task run() performs.
  public final int mode;
  public final Object target;

  public RunnableTask(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.mode) {
      case 0:
        EventDispatcher.runPending((EventDispatcher) this.target);
        return;
      default:
        androidx.media3.exoplayer.dash.k_2.D((androidx.media3.exoplayer.dash.k_2) this.target);
        return;
    }
  }
}
