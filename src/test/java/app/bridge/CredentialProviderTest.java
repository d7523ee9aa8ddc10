/*
 * Checks the credential providers against fake Dart handlers on the messenger. Each test registers
 * an answer for a channel with dart(...), which also records the messages Dart receives. It then
 * runs the provider through offMain, so the call is off the main thread, and checks both the
 * message sent and the credentials built from the answer. The failure cases must throw
 * CosXmlClientException with the invalid-credentials code quickly.
 */
package app.bridge;

import static app.bridge.ChannelNames.FETCH_CREDENTIALS;
import static app.bridge.ChannelNames.FETCH_SCOPED_CREDENTIALS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.STSCredentialScope;

import java.util.List;

import org.junit.Test;

/** The credential providers, called off the main thread as the SDK calls them, ask Dart through the bridge. */
public class CredentialProviderTest extends PluginHarness {
    /**
     * A fixed expiry in seconds that must come back unchanged in the built credentials.
     */
    private static final long EXPIRES = 4_000_000_000L;

    /**
     * Builds a fresh MainThreadCredentialProvider on each call and fetches through offMain, as the
     * SDK calls it from a worker thread.
     */
    private QCloudCredentials session() throws Exception {
        return offMain(() -> new MainThreadCredentialProvider(bridge).getCredentials());
    }

    @Test
    public void fetchesSessionCredentialsFromDart() throws Exception { // 5-argument form
        List<List<Object>> asked = dart(FETCH_CREDENTIALS, m -> list(new CredentialResult("id", "key", "tok", 100L, EXPIRES)));
        QCloudCredentials c = session();
        // The session fetch sends one message whose argument list is empty.
        assertEquals(list(list()), asked);
        assertEquals(list("id", "key", "tok", 100L, EXPIRES),
                list(c.getSecretId(), c.getSecretKey(), c.getToken(), c.getStartTime(), c.getExpiredTime()));
    }

    @Test
    public void withoutStartTimeCredentialsStartNow() throws Exception { // 4-argument form
        dart(FETCH_CREDENTIALS, m -> list(new CredentialResult("id", "key", "tok", null, EXPIRES)));
        // Time is read in seconds before and after the fetch, because a missing start time is
        // filled with the current time in seconds; any second in between passes.
        long before = System.currentTimeMillis() / 1000;
        QCloudCredentials c = session();
        assertTrue(c.getStartTime() >= before && c.getStartTime() <= System.currentTimeMillis() / 1000);
        assertEquals(EXPIRES, c.getExpiredTime());
    }

    @Test
    public void fetchesScopeLimitedCredentialsFromDart() throws Exception {
        List<List<Object>> asked = dart(FETCH_SCOPED_CREDENTIALS, m -> list(new CredentialResult("id", "key", "tok", 100L, EXPIRES)));
        ScopedCredentialProvider provider = new ScopedCredentialProvider(bridge);
        // Every field differs between the two scopes, so a swapped or misplaced field would show
        // up in the sent messages.
        STSCredentialScope[] scopes = {new STSCredentialScope("PutObject", "bkt", "ap-x", "dir/"), new STSCredentialScope("GetObject", "b2", "ap-y", "")};
        assertEquals("id", offMain(() -> provider.getCredentials(scopes)).getSecretId());
        List<?> sent = (List<?>) asked.get(0).get(0);
        // Each scope is sent as action, region, bucket, prefix, so bucket and region change places
        // compared with the STSCredentialScope constructor.
        assertEquals(list("PutObject", "ap-x", "bkt", "dir/"), ((ScopeMessage) sent.get(0)).toList());
        assertEquals(list("GetObject", "ap-y", "b2", ""), ((ScopeMessage) sent.get(1)).toList());
        // The scoped provider refuses the no-scope form with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, provider::getCredentials);
    }

    @Test
    public void nullErrorOrNoAnswerFailsAtOnceWithInvalidCredentials() throws Exception {
        // Three failure answers: a list holding only null, a three-item error list, and null,
        // which here means no Dart handler at all.
        Object[] answers = {list((Object) null), list("denied", "no token", null), null /* no Dart handler */};
        for (Object answer : answers) {
            for (String channel : new String[] {FETCH_CREDENTIALS, FETCH_SCOPED_CREDENTIALS}) {
                if (answer == null) {
                    // Removing the handler leaves the message unanswered on the Dart side.
                    messenger.setMessageHandler(channel, null);
                } else {
                    dart(channel, m -> answer);
                }
            }
            long start = System.currentTimeMillis();
            CosXmlClientException session = assertThrows(CosXmlClientException.class, this::session);
            CosXmlClientException scoped = assertThrows(CosXmlClientException.class, () -> offMain(
                    () -> new ScopedCredentialProvider(bridge).getCredentials(new STSCredentialScope[0])));
            assertEquals(ClientErrorCode.INVALID_CREDENTIALS.getCode(), session.errorCode);
            assertEquals(ClientErrorCode.INVALID_CREDENTIALS.getCode(), scoped.errorCode);
            // The 10 s bound shows that the provider fails at once instead of waiting out its 60 s
            // wait.
            assertTrue("not after the 60 s wait", System.currentTimeMillis() - start < 10_000);
        }
    }
}
