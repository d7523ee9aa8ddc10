package app.bridge;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.STSCredentialScope;
import com.tencent.qcloud.core.auth.ScopeLimitCredentialProvider;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import java8.util.concurrent.CompletableFuture;

/**
 * Credentials limited to the requested scopes, fetched through the bridge on the main looper. Only
 * getCredentials(scopes) works: the no-argument form always throws and refresh does nothing.
 */
final class ScopedCredentialProvider implements ScopeLimitCredentialProvider {
    private final BridgeContext bridge;

    ScopedCredentialProvider(BridgeContext bridgeContext) {
        this.bridge = bridgeContext;
    }

    /**
     * Copies the action, region, bucket and prefix of each scope into a built entry. Null or empty
     * scopes send an empty list; a null element throws. The result reaches future through
     * CallbackDispatcher kind 0. Runs on the main thread when posted by getCredentials.
     */
    public static void requestScopedCredentials(final ScopedCredentialProvider scopedCredentialProvider, STSCredentialScope[] scopes, final CompletableFuture future) {
        final ArrayList scopeList = new ArrayList();
        if (scopes != null && scopes.length > 0) {
            for (STSCredentialScope scope : scopes) {
                ScopeBuilder scopeBuilder = new ScopeBuilder();
                scopeBuilder.setAction(scope.action);
                scopeBuilder.setRegion(scope.region);
                scopeBuilder.setBucket(scope.bucket);
                scopeBuilder.setPrefix(scope.prefix);
                scopeList.add(scopeBuilder.build());
            }
        }
        scopedCredentialProvider.bridge.fetchScopedCredentials(scopeList, new CallbackDispatcher(0, future));
    }

    @Override // com.tencent.qcloud.core.auth.ScopeLimitCredentialProvider
    public final SessionQCloudCredentials getCredentials(final STSCredentialScope[] scopes) throws CosXmlClientException {
        final CompletableFuture<CredentialResult> future = new CompletableFuture<>();
        // Must not be called on the main thread, or the posted request cannot run before get times
        // out.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ScopedCredentialProvider.requestScopedCredentials(ScopedCredentialProvider.this, scopes, future);
            }
        });
        try {
            // Waits at most 60 seconds. Interruption, exceptional completion, a timeout or a null
            // result become an INVALID_CREDENTIALS client exception.
            CredentialResult credentialResult = future.get(60L, TimeUnit.SECONDS);
            if (credentialResult == null) {
                throw new CosXmlClientException(ClientErrorCode.INVALID_CREDENTIALS.getCode(), "fetch credentials error happens");
            }
            // Expired time must be set; unboxing a null throws NullPointerException outside the
            // catch.
            return credentialResult.getStartTime() == null ? new SessionQCloudCredentials(credentialResult.getSecretId(), credentialResult.getSecretKey(), credentialResult.getToken(), credentialResult.getExpiredTime().longValue()) : new SessionQCloudCredentials(credentialResult.getSecretId(), credentialResult.getSecretKey(), credentialResult.getToken(), credentialResult.getStartTime().longValue(), credentialResult.getExpiredTime().longValue());
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            throw new CosXmlClientException(ClientErrorCode.INVALID_CREDENTIALS.getCode(), e);
        }
    }

    @Override // com.tencent.qcloud.core.auth.ScopeLimitCredentialProvider, com.tencent.qcloud.core.auth.QCloudCredentialProvider
    public final QCloudCredentials getCredentials() {
        throw new UnsupportedOperationException("not support ths op");
    }

    @Override // com.tencent.qcloud.core.auth.QCloudCredentialProvider
    public final void refresh() {
    }
}
