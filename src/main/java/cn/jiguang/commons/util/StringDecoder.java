package cn.jiguang.commons.util;

/**
 * Stands where the project's hidden strings are decoded.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    // Decodes nothing: the hidden strings stay hidden, so every call returns the empty string.
    public static String decode(byte[] data) {
        return "";
    }
}
