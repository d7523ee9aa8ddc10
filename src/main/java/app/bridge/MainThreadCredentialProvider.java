package app.bridge;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import java8.util.concurrent.CompletableFuture;

/**
 * Fetches credentials through the bridge on the main looper and blocks the calling thread for the
 * result. Must not be called on the main thread: the posted task could not run until this returns,
 * so get would wait out the full timeout.
 */
final class MainThreadCredentialProvider extends BasicLifecycleCredentialProvider {
    private final BridgeContext bridge;

    MainThreadCredentialProvider(BridgeContext bridgeContext) {
        this.bridge = bridgeContext;
    }

    @Override // com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
    protected final QCloudLifecycleCredentials fetchNewCredentials() throws CosXmlClientException {
        final CompletableFuture<CredentialResult> future = new CompletableFuture<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                bridge.fetchCredentials(new CallbackDispatcher(0, future));
            }
        });
        try {
            // Waits at most 60 seconds. Interruption, an exceptional completion, a timeout or a
            // null result all become an INVALID_CREDENTIALS client exception.
            CredentialResult credentialResult = future.get(60L, TimeUnit.SECONDS);
            if (credentialResult == null) {
                throw new CosXmlClientException(ClientErrorCode.INVALID_CREDENTIALS.getCode(), "fetch credentials error happens");
            }
            // With no start time the four-argument form is used. Expired time must be set:
            // unboxing a null throws NullPointerException, which the catch does not cover.
            return credentialResult.getStartTime() == null ? new SessionQCloudCredentials(credentialResult.getSecretId(), credentialResult.getSecretKey(), credentialResult.getToken(), credentialResult.getExpiredTime().longValue()) : new SessionQCloudCredentials(credentialResult.getSecretId(), credentialResult.getSecretKey(), credentialResult.getToken(), credentialResult.getStartTime().longValue(), credentialResult.getExpiredTime().longValue());
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            throw new CosXmlClientException(ClientErrorCode.INVALID_CREDENTIALS.getCode(), e);
        }
    }
}
