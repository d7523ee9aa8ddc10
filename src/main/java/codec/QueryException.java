package codec;

/** The platform's codec list could not be read. */
public final class QueryException extends Exception {
  public QueryException(Throwable cause) {
    super(cause);
  }
}
