package app.channel2;

/**
 * Listener handed in by the caller that registers for events; each event consumer calls one or
 * two of these. Every method does nothing unless the caller overrides it.
 */
public interface Host {
  default void onClose() {}

  default void onDecoderInitialized() {}

  default void onDecoderReady() {}

  default void onEnabledChanged() {}

  default void onEnabledUpdated() {}

  default void onFlagChanged() {}

  default void onFormatChanged() {}

  default void onFramesDropped() {}

  default void onKindEvent() {}

  default void onLevelChanged() {}

  default void onListenerEvent() {}

  default void onLoadError(source.LoadData data) {}

  default void onLoadEvent() {}

  default void onMetricsReported() {}

  default void onModeChanged() {}

  default void onOffset(Engine owner, int index, long offset) {}

  default void onPayloadChanged(model.Payload payload) {}

  default void onPayloadApplied() {}

  default void onRenderedFirstFrame() {}

  default void onPrimaryEvent() {}

  default void onSecondaryEvent() {}

  default void onTertiaryEvent() {}

  default void onProviderEvent() {}

  default void onRequest() {}

  default void onSnapshot(player.Snapshot snapshot) {}

  default void onReset() {}

  default void onSecondaryDecoderInitialized() {}

  default void onSecondaryDecoderReady() {}

  default void onSelectionEvent() {}

  default void onSourceEvent() {}

  default void onSourceError() {}

  default void onStateChanged() {}

  default void onStateUpdated() {}

  default void onTransferEvent() {}

  default void onValueReported() {}

  default void complete() {}
}
