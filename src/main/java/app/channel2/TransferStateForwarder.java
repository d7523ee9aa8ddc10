package app.channel2;

import app.bridge.CosServiceBridge;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

public final class TransferStateForwarder implements util.ActionConsumer, TransferStateListener {
  public final Object requestId;
  public final Object bridge;
  public final Object key;

  /**
   * Argument order differs from field order: obj is the bridge, obj2 the request id, obj3 the key.
   */
  public TransferStateForwarder(Object obj, Object obj2, Object obj3) {
    this.bridge = obj;
    this.requestId = obj2;
    this.key = obj3;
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
