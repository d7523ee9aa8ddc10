package cn.jiguang.commons.cmd;

import app.channel2.SystemUiMode;

import android.os.Bundle;

import cn.jiguang.commons.log.Logger;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/** Helpers for command bundles. */
public abstract class CmdUtils {

    private static long responseId;

    /**
     * Parse bundle data to JSONObject.
     *
     * @param bundle The bundle containing encoded data
     * @return JSONObject or null if parsing fails
     */
    public static JSONObject parseBundleToJson(Bundle bundle) {
        try {
            // Extract body from bundle
            byte[] bodyBytes = bundle.getByteArray("RESPONSE_BODY");
            ByteBuffer byteBuffer = ByteBuffer.wrap(bodyBytes);

            // Parse response ID
            responseId = byteBuffer.getLong();

            // Parse data
            short dataLength = byteBuffer.getShort();
            byte[] dataBytes = new byte[dataLength];
            byteBuffer.get(dataBytes);
            String dataStr = new String(dataBytes, "UTF-8");

            Logger.info("JCmdUtils", "parseBundle2Json content: " + dataStr);
            return new JSONObject(dataStr);
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("parseBundle2Json exception:"), "JCmdUtils");
        }
        return null;
    }
}
