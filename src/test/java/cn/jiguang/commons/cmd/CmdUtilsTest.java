/*
 * Tests CmdUtils.parseBundleToJson on a "RESPONSE_BODY" byte array made of an 8-byte id, a 2-byte
 * body length and UTF-8 JSON. A well-formed bundle gives its JSON object, and each malformed
 * bundle here gives null rather than throwing.
 */
package cn.jiguang.commons.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parse a command bundle. */
@RunWith(RobolectricTestRunner.class)
public class CmdUtilsTest {
  /** RESPONSE_BODY: 8-byte id, 2-byte length, UTF-8 JSON. */
  static Bundle command(String json) {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    // The 10 header bytes are the 8-byte long plus the 2-byte short, written big-endian,
    // ByteBuffer's default. The length counts bytes, not characters: "é" takes two UTF-8 bytes.
    ByteBuffer buffer = ByteBuffer.allocate(10 + body.length);
    buffer.putLong(77L).putShort((short) body.length).put(body);
    Bundle bundle = new Bundle();
    bundle.putByteArray("RESPONSE_BODY", buffer.array());
    return bundle;
  }

  @Test
  public void goodBundleGivesItsJson() throws Exception {
    JSONObject json = CmdUtils.parseBundleToJson(command("{\"cmd\":7,\"name\":\"é\"}"));
    assertEquals(7, json.getInt("cmd"));
    assertEquals("é", json.getString("name"));
  }

  @Test
  public void malformedBundlesGiveNull() {
    Bundle good = command("{\"cmd\":7}");
    byte[] body = good.getByteArray("RESPONSE_BODY");
    Bundle truncated = new Bundle();
    // Cutting off the last 3 bytes leaves fewer body bytes than the stated length.
    truncated.putByteArray("RESPONSE_BODY", Arrays.copyOf(body, body.length - 3));
    assertNull(CmdUtils.parseBundleToJson(truncated));
    assertNull(CmdUtils.parseBundleToJson(command("not json")));
    // A bundle without the RESPONSE_BODY key also gives null.
    assertNull(CmdUtils.parseBundleToJson(new Bundle()));
  }
}
