package unnamed;

public final class StringUtil {
  private StringUtil() {}

  /** a followed by b; a null b is written as "null". */
  public static String concat(String a, String b) {
    return a + b;
  }
}
