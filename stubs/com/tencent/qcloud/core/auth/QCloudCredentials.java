// Stand-in for the object-storage SDK's credentials: the key pair, session token and the time
// window (seconds) they are valid in.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
    String getSecretId();

    String getSecretKey();

    String getToken();

    long getStartTime();

    long getExpiredTime();
}
