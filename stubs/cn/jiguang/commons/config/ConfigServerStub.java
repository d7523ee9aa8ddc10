// Stands in for the SDK's remote config server (its hosts are hidden): answers the active config
// request of ActiveConfigManager on 127.0.0.1, for examples and tests.
package cn.jiguang.commons.config;

import cn.jiguang.commons.model.ConfigData;
import cn.jiguang.commons.model.DataConfig;
import cn.jiguang.commons.util.SsidUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Decodes each request body with {@link SsidUtil#decode}, and answers code 2000 with a sign made
 * from the request's appkey and uid, the next al_idx, the gaps, the package payload and the
 * DataConfig list it was given (field names as in {@link DataConfig#toString()}); a request
 * without appkey or uid gets code 4000. The reply is encoded with {@link SsidUtil#encode}.
 */
public class ConfigServerStub {

    private final HttpServer server;
    private final List<DataConfig> configs;
    private final String packages;
    private final long reqGap;
    private final long tInterval;

    public ConfigServerStub(List<DataConfig> configs, String packages, long reqGap, long tInterval) throws IOException {
        this.configs = configs;
        this.packages = packages;
        this.reqGap = reqGap;
        this.tInterval = tInterval;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out = SsidUtil.encode(reply(new JSONObject(SsidUtil.decode(body, true))).toString(), true)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
        } catch (Exception e) {
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, out.length);
        }
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject reply(JSONObject req) throws Exception {
        String appKey = req.optString("appkey");
        long uid = req.optLong("uid");
        if (appKey.isEmpty() || uid == 0) {
            return new JSONObject().put("code", 4000);
        }
        JSONArray list = new JSONArray();
        for (DataConfig c : configs) {
            // "JDataConfig{id=1, coolStartCollectDelay=0, ...}" -> {"id":1,"coolStartCollectDelay":0,...}
            String s = c.toString();
            JSONObject o = new JSONObject();
            for (String field : s.substring(s.indexOf('{') + 1, s.lastIndexOf('}')).split(", ")) {
                String[] kv = field.split("=");
                o.put(kv[0], Long.parseLong(kv[1]));
            }
            list.put(o);
        }
        JSONObject data = new JSONObject()
                .put("sign", Integer.toHexString((appKey + ":" + uid).hashCode()))
                .put("al_idx", req.optInt("al_idx") + 1)
                .put("req_gap", reqGap)
                .put("t_interval", tInterval)
                .put("", packages)   // the package payload, under the key ConfigFetchTask reads
                .put(ConfigData.KEY_CONFIGS, list);
        return new JSONObject().put("code", 2000).put("data", data);
    }
}
