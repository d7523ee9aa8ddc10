// Stand-in for the object-storage SDK's provider of credentials limited to given scopes.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public interface ScopeLimitCredentialProvider extends QCloudCredentialProvider {
    QCloudCredentials getCredentials(STSCredentialScope[] scopes) throws QCloudClientException;
}
