/*
 * Holds one value in a public final field set at construction.
 */
package data;

public final class Record {
  public final Object value;

  public Record(Object value) {
    this.value = value;
  }
}
