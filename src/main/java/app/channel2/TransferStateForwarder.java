package app.channel2;

import app.bridge.CosServiceBridge;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

public final class TransferStateForwarder implements util.ActionConsumer, TransferStateListener {
  public final Object requestId;
  public final Object bridge;
  public final Object key;

  /**
   * Argument order differs from field order: the bridge comes first, then the request id and the key.
   */
  public TransferStateForwarder(Object bridge, Object requestId, Object key) {
    this.bridge = bridge;
    this.requestId = requestId;
    this.key = key;
  }

  @Override // util.ActionConsumer
  public final void accept(Object obj) {
    ((Host) obj).onTransferEvent();
  }

  @Override // com.tencent.cos.xml.transfer.TransferStateListener
  public final void onStateChanged(TransferState transferState) {
    // requestId must be a Long and key a String when the callback fires.
    CosServiceBridge.handleStateChanged((CosServiceBridge) this.bridge, transferState, (Long) this.requestId, (String) this.key);
  }
}
