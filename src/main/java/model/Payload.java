/*
 * Carries one int value, fixed when the object is built.
 */
package model;

public final class Payload {
  public final int value;

  public Payload(int value) {
    this.value = value;
  }
}
