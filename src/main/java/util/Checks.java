package util;

public final class Checks {
  private Checks() {}

  /** Throws IllegalStateException when the expression is false. */
  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }
}
