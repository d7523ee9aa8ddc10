// Stand-in for the object-storage SDK's base provider of lifetime-limited credentials: keeps the
// credentials subclasses fetch until they expire, then fetches new ones.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {
    private QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;

    @Override
    public synchronized QCloudCredentials getCredentials() throws QCloudClientException {
        if (credentials == null || credentials.getExpiredTime() <= System.currentTimeMillis() / 1000) {
            credentials = fetchNewCredentials();
        }
        return credentials;
    }

    @Override
    public synchronized void refresh() throws QCloudClientException {
        credentials = fetchNewCredentials();
    }
}
