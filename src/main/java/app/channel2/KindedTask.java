/*
 * Action whose kind chooses which Host event method runs. Separately, run passes the stored target
 * and item to the worker handler together with the given result.
 */
package app.channel2;

public final class KindedTask implements util.ActionConsumer {
  public final int kind;
  public final Object target;
  public final Object item;
public KindedTask(Object target, int kind, Object item) { this.kind = kind; this.target = target; this.item = item; }

  /**
   * Calls {@link app.channel2.Host#onPrimaryEvent()}, {@link app.channel2.Host#onSecondaryEvent()}
   * or {@link app.channel2.Host#onTertiaryEvent()}.
   */
  @Override
  public final void accept(Object o) {
    // Kinds 0 and 1 go to the primary and secondary events; 2 and every other value go to the
    // tertiary event.
    switch (kind) {
      case 0:
        ((app.channel2.Host) o).onPrimaryEvent();
        break;
      case 1:
        ((app.channel2.Host) o).onSecondaryEvent();
        break;
      case 2:
      default:
        ((app.channel2.Host) o).onTertiaryEvent();
        break;
    }
  }

  public final void run(work.WorkResult result) {
    work.Worker.handle((work.Worker) target, (work.WorkItem) item, result);
  }
}
