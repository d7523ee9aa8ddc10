/*
 * Wraps one value, set once in the constructor and read through the public field.
 */
package model;

public final class Entry {
  public final Object value;

  public Entry(Object value) {
    this.value = value;
  }
}
