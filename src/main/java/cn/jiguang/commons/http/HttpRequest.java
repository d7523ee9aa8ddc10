package cn.jiguang.commons.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST request: URL, text body and headers, sent by {@link HttpClient#execute(HttpRequest)}.
 */
public class HttpRequest {

    final String url;
    String body;
    final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Setting a name again replaces its value.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
