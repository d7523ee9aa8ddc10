/*
 * Posts a request's body to its URL with fixed timeouts and returns the status and reply text.
 * execute opens the connection, copies each header, writes the body in UTF-8 with a fixed length,
 * then hands the error or normal stream to readText. The connection is disconnected in finally,
 * whether the call returns or throws.
 */
package cn.jiguang.commons.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a {@link HttpRequest} as a POST over {@link HttpURLConnection}. The body goes out and
 * comes back as UTF-8 text. Connection and read errors are thrown to the caller; an answer with
 * an error status is returned with the error body.
 */
public final class HttpClient {

    /**
     * Both timeouts are 10 seconds; a connect or read that stalls longer throws
     * SocketTimeoutException to the caller.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 10000;

    private HttpClient() {
    }

    public static HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null body is sent as zero bytes, so the POST still carries a length of 0.
            byte[] body = request.body == null ? new byte[0] : request.body.getBytes(StandardCharsets.UTF_8);
            conn.setDoOutput(true);
            // The fixed length counts UTF-8 bytes, not characters: "é" is one char but two bytes.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            // For status 400 or above getInputStream would throw, so the error stream is read
            // instead. The error stream can be null when there is no body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse(status, readText(in));
        } finally {
            conn.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        // A null stream gives a response whose body is null, not an empty string.
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = input.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
