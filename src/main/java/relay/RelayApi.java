package relay;

/**
 * Target of RelayHandlers, handed in by whoever constructs the dispatcher.
 */
public interface RelayApi {
    Object handle();
}
