package app.bridge;

/**
 * What the message handlers are built with; every handler casts it on to CosServiceBridge.
 */
public interface BridgeHost {
}
