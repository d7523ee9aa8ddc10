/*
 * Decodes UTF-8 bytes to a String, passing null through.
 */
package cn.jiguang.commons.util;

import java.nio.charset.StandardCharsets;

/**
 * Byte-to-text conversion.
 */
public final class ByteTextUtils {

    private ByteTextUtils() {
    }

    /**
     * Decodes UTF-8; null gives null.
     */
    public static String toText(byte[] data) {
        if (data == null) {
            return null;
        }
        // Malformed bytes become replacement characters, not an exception.
        return new String(data, StandardCharsets.UTF_8);
    }
}
