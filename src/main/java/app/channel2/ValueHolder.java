/*
 * Keeps the given object as value and drops engine and arg. As an action it calls a Host's
 * onValueReported.
 */
package app.channel2;

public final class ValueHolder implements util.ActionConsumer {
  public final Object value;
public ValueHolder(Engine engine, Object o, long arg) { this.value = o; }

  /** Calls {@link app.channel2.Host#onValueReported()}. */
  @Override
  public final void accept(Object o) {
    ((app.channel2.Host) o).onValueReported();
  }
}
