/*
 * Checks the service lifecycle Dart drives. Applying a config registers a service under a fresh
 * key, and removing that key makes later lookups fail. An object URL is signed with credentials
 * that are either passed in or fetched from Dart. The dart() handlers record whether the plugin
 * asked for credentials and with what, so each test can tell the given path from the fetched and
 * scope-limited ones.
 */
package app.bridge;

import static app.bridge.ChannelNames.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Services Dart configures, removes and asks for object URLs, on the plugin's channels. */
public class ObjectServiceTest extends PluginHarness {
    /**
     * Appears as the end of sign-time in the URLs below, after each credential's start value.
     */
    private static final long EXPIRES = 4_000_000_000L;
    private static final CredentialResult GIVEN = new CredentialResult("AKIDgiven", "secret", "tok", 100L, EXPIRES);
    private static final CredentialResult FROM_DART = new CredentialResult("AKIDdart", "secret2", null, 200L, EXPIRES);

    private String applyConfig(String region, boolean scoped) throws Exception {
        List<?> reply = (List<?>) call(APPLY_CONFIG, new ConfigMessage(region, scoped));
        assertEquals(1, reply.size());
        return (String) reply.get(0);
    }

    /**
     * Sends the GET_OBJECT_URL arguments and returns the single URL string. The reply text is the
     * assertion message, so an error reply shows up in a failure.
     */
    private String url(Object... args) throws Exception {
        List<?> reply = (List<?>) call(GET_OBJECT_URL, args);
        assertEquals(reply.toString(), 1, reply.size());
        return (String) reply.get(0);
    }

    @Test
    public void appliesConfigAndRegistersServiceUnderNewKey() throws Exception {
        String first = applyConfig("ap-guangzhou", false);
        String second = applyConfig("ap-beijing", false);
        assertNotEquals(first, second);
        // With a null region argument, the host uses the service's own region, ap-beijing.
        assertTrue(url(second, "bkt", null, "a.txt", null, GIVEN).startsWith("https://bkt.ap-beijing.storage.test/a.txt?"));
    }

    @Test
    public void removedServiceKeyNoLongerResolves() throws Exception { // also the unknown-key error
        String key = applyConfig("ap-guangzhou", false);
        assertEquals(list((Object) null), call(REMOVE_SERVICE, key));
        assertError(call(GET_OBJECT_URL, key, "bkt", null, "a.txt", null, GIVEN), "IllegalArgumentException", "key " + key);
    }

    @Test
    public void signsWithGivenCredentialsWithoutAskingDart() throws Exception { // region and args[4] passed on
        List<List<Object>> asked = dart(FETCH_CREDENTIALS, m -> list(FROM_DART));
        String key = applyConfig("ap-guangzhou", false);
        String url = url(key, "bkt", "ap-shanghai", "dir/a.txt", "versionId=3", GIVEN);
        // sign-time is the credential's two times joined by ';', URL-encoded as %3B. The fifth
        // argument opens the query, and the token comes last.
        assertTrue(url, url.startsWith("https://bkt.ap-shanghai.storage.test/dir/a.txt?versionId=3"
                + "&sign-id=AKIDgiven&sign-time=100%3B4000000000&signature="));
        assertTrue(url, url.endsWith("&token=tok"));
        assertTrue(asked.isEmpty());
    }

    @Test
    public void signsWithCredentialsTheServiceProviderGetsFromDart() throws Exception {
        List<List<Object>> asked = dart(FETCH_CREDENTIALS, m -> list(FROM_DART));
        String key = applyConfig("ap-guangzhou", false);
        String url = url(key, "bkt", null, "a.txt", null, null);
        // Exactly one fetch, sent with an empty argument list.
        assertEquals(list(list()), asked);
        assertTrue(url, url.contains("/a.txt?sign-id=AKIDdart&sign-time=200%3B4000000000&signature="));
    }

    @Test
    public void scopeLimitedServiceAsksDartForTheObjectsScope() throws Exception {
        List<List<Object>> asked = dart(FETCH_SCOPED_CREDENTIALS, m -> list(FROM_DART));
        String key = applyConfig("ap-guangzhou", true);
        assertTrue(url(key, "bkt", null, "a.txt", null, null).contains("sign-id=AKIDdart"));
        List<?> scopes = (List<?>) asked.get(0).get(0);
        // The scope the plugin asks for names the action, the service's region, the bucket and the
        // object path.
        assertEquals(list("GetObject", "ap-guangzhou", "bkt", "a.txt"), ((ScopeMessage) scopes.get(0)).toList());
    }

    @Test
    public void noCredentialsFromDartIsRepliedAsError() throws Exception {
        String key = applyConfig("ap-guangzhou", false); // Dart has no credentials channel: "channel-error"
        assertError(call(GET_OBJECT_URL, key, "bkt", null, "a.txt", null, null), "CosXmlClientException", "fetch credentials error happens");
    }
}
