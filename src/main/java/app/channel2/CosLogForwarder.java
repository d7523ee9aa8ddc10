/*
 * Serves two roles from one stored triple: as an action consumer it calls one of three Host
 * callbacks chosen by mode, and as a COS log listener it hands each log entry, with owner and
 * argument, to CosServiceBridge.handleLog.
 */
package app.channel2;

import app.bridge.CosServiceBridge;

import com.tencent.qcloud.core.logger.LogEntity;
import com.tencent.qcloud.core.logger.channel.CosLogListener;

import player.Snapshot;

public final class CosLogForwarder implements util.ActionConsumer, CosLogListener {
  public final Object owner;
  // Selects which host callback accept() invokes.
  public final int mode;
  public final Object argument;

  public CosLogForwarder(Object owner, int mode, Object argument) {
    this.mode = mode;
    this.owner = owner;
    this.argument = argument;
  }

  @Override // util.ActionConsumer
  public final void accept(Object obj) {
    switch (this.mode) {
      case 0:
        ((Host) obj).onRequest();
        return;
      // Mode 1 needs argument to be a Snapshot, while the log path casts the same field to Long,
      // so one instance fits only one of the two roles.
      case 1:
        ((Host) obj).onSnapshot((Snapshot) this.argument);
        return;
      default:
        ((Host) obj).onReset();
        return;
    }
  }

  @Override // com.tencent.qcloud.core.logger.channel.CosLogListener
  public final void onLog(LogEntity logEntity) {
    CosServiceBridge.handleLog((CosServiceBridge) this.owner, logEntity, (Long) this.argument);
  }
}
