// Stand-in for the object-storage SDK's client error codes (only the one the bridge uses).
package com.tencent.cos.xml.common;

public enum ClientErrorCode {
    INVALID_CREDENTIALS(10001);

    private final int code;

    ClientErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
