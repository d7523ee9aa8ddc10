/*
 * Checks the plugin's message codec. Standard values must survive encoding and decoding unchanged.
 * The three custom message types must be written with their own leading tag byte and decoded back
 * into objects, even when nested in lists and maps. Custom objects are compared through toList(),
 * matching how the last test builds one by hand: a tag byte followed by an encoded list.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** What crosses the channels, encoded and decoded by the plugin's codec. */
public class MessageCodecTest {
    private static final MessageCodec CODEC = MessageCodec.INSTANCE;

    private static Object roundTrip(Object value) {
        return CODEC.decodeMessage(CODEC.encodeMessage(value));
    }

    @Test
    public void roundTripsStandardValues() {
        Map<Object, Object> map = new HashMap<>();
        map.put("k", 1);
        map.put(2L, Arrays.asList(true, null));
        // 1L << 40 does not fit in an int, so the long path is covered alongside the int 42.
        List<Object> values = Arrays.asList(null, true, false, 42, 1L << 40, 2.5, "text", map, Arrays.asList());
        assertEquals(values, roundTrip(values));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) roundTrip(new byte[] {1, 2}));
    }

    @Test
    public void customTypesKeepTheirTagsInsideListsAndMaps() {
        ConfigMessage config = new ConfigMessage("ap-x", true);
        ScopeMessage scope = new ScopeMessage("GetObject", "ap-x", "bkt", "dir/");
        CredentialResult cred = new CredentialResult("id", "key", "tok", null, 9L);
        // The first byte of a custom value is its type tag: 128, 129 and 130 for the three types.
        assertEquals((byte) 128, CODEC.encodeMessage(config).get(0));
        assertEquals((byte) 129, CODEC.encodeMessage(scope).get(0));
        assertEquals((byte) 130, CODEC.encodeMessage(cred).get(0));
        Map<Object, Object> map = new HashMap<>();
        map.put("config", config);
        map.put("scopes", Arrays.asList(scope));
        List<?> back = (List<?>) roundTrip(Arrays.asList(map, Arrays.asList(cred)));
        Map<?, ?> mapBack = (Map<?, ?>) back.get(0);
        assertEquals(config.toList(), ((ConfigMessage) mapBack.get("config")).toList());
        assertEquals(scope.toList(), ((ScopeMessage) ((List<?>) mapBack.get("scopes")).get(0)).toList());
        assertEquals(cred.toList(), ((CredentialResult) ((List<?>) back.get(1)).get(0)).toList());
    }

    @Test
    public void credentialTimesMayArriveAsInts() {
        ByteBuffer ints = CODEC.encodeMessage(Arrays.asList("id", "key", "tok", 5, 6));
        // Builds a CredentialResult by hand from tag 130 and a list whose last two entries are
        // ints. Decoding widens them to 5L and 6L.
        ByteBuffer tagged = ByteBuffer.allocate(ints.remaining() + 1).put((byte) 130).put(ints);
        tagged.flip();
        CredentialResult cred = (CredentialResult) CODEC.decodeMessage(tagged);
        assertEquals(Arrays.asList("id", "key", "tok", 5L, 6L), cred.toList());
    }
}
