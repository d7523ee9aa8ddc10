// Stand-in for the object-storage SDK's credentials with a limited lifetime.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials extends QCloudCredentials {
}
