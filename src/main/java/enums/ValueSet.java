package enums;

public final class ValueSet {
  private ValueSet() {}

  /** The codes 1 to n in order; 0 stays free to mean "missing". */
  public static int[] values(int n) {
    int[] values = new int[n];
    for (int i = 0; i < n; i++) {
      values[i] = i + 1;
    }
    return values;
  }
}
