package queryapi;

/**
 * Target of QueryHostApiHandlers, handed in by whoever constructs the dispatcher.
 */
public interface QueryHostApi {
    Object query();
    Object lookup();
}
