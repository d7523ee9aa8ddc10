package cn.jiguang.commons.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;

/**
 * Text helpers: the config request/response body encoding, report slicing, Wi-Fi SSID cleanup and
 * the check for a usable cached value.
 */
public final class SsidUtil {

    /** Upper bound for the JSON text of one report slice. */
    static final int MAX_SLICE_CHARS = 50 * 1024;

    private SsidUtil() {
    }

    /**
     * False for null, an empty string and an empty collection.
     */
    public static boolean isValid(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof String) {
            return !TextUtils.isEmpty((String) value);
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        return true;
    }

    /**
     * Base64 (no line breaks) of the UTF-8 text; with gzip the bytes are gzip-compressed first.
     * {@link #decode(String, boolean)} with the same flag gives the text back.
     */
    public static String encode(String text, boolean gzip) {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(bytes);
            } catch (IOException e) {
                return null;
            }
            bytes = bos.toByteArray();
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Reverses {@link #encode(String, boolean)}. Returns null for null or for text that is not
     * Base64 (or not gzip data when gzip is set).
     */
    public static String decode(String text, boolean gzip) {
        if (text == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
            if (gzip) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = gz.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                }
                bytes = bos.toByteArray();
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Splits the items into slices in order, each slice's JSON text at most MAX_SLICE_CHARS long;
     * an item longer than that goes alone in its own slice. Null input or an item that cannot be
     * read gives null.
     */
    public static ArrayList<JSONArray> partition(JSONArray items) {
        if (items == null) {
            return null;
        }
        ArrayList<JSONArray> slices = new ArrayList<>();
        try {
            JSONArray current = new JSONArray();
            int size = 2; // the brackets
            for (int i = 0; i < items.length(); i++) {
                Object item = items.get(i);
                int itemSize = new JSONArray().put(item).toString().length() - 1; // its JSON text and a comma
                if (current.length() > 0 && size + itemSize > MAX_SLICE_CHARS) {
                    slices.add(current);
                    current = new JSONArray();
                    size = 2;
                }
                current.put(item);
                size += itemSize;
            }
            if (current.length() > 0) {
                slices.add(current);
            }
            return slices;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Trims and drops one pair of surrounding double quotes: "\"home\"" gives "home". Null gives
     * "".
     */
    public static String normalizeSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        String s = ssid.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }
}
