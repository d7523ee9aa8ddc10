// Stand-in for the object-storage SDK's transfer states, passed through to Dart by name.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    PAUSED,
    COMPLETED,
    FAILED,
    CANCELED
}
