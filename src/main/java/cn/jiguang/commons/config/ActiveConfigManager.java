package cn.jiguang.commons.config;


import app.channel2.DeviceOrientation;

import android.text.TextUtils;

import cn.jiguang.commons.collect.PathConstants;
import cn.jiguang.commons.collect.EncodedTagKeys;
import cn.jiguang.commons.control.DataCollectionController;
import cn.jiguang.commons.control.DataManager;
import cn.jiguang.commons.control.SdkStateManager;
import cn.jiguang.commons.delay.DelayScheduler;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.util.StringDecoder;
import cn.jiguang.commons.util.CipherUtils;
import cn.jiguang.commons.util.FileUtils;
import cn.jiguang.commons.util.PermissionUtil;
import cn.jiguang.commons.util.PkgNameUtils;
import cn.jiguang.commons.util.PrefsCache;
import cn.jiguang.commons.util.SsidUtil;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.http.HttpClient;
import cn.jiguang.commons.http.HttpRequest;
import cn.jiguang.commons.http.HttpResponse;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Active config fetch controller:
 *
 * <ol>
 *   <li><b>Request scheduling</b> via {@link DelayScheduler}, limited by
 *       the stored request gap.</li>
 *   <li><b>Host failover</b>: the request is sent to each host in
 *       {@link #hosts} in order until one answers with status 200 and a body.</li>
 *   <li><b>Package data</b>: the packed package payload is stored encrypted
 *       and can be parsed with {@link #parsePackages(String)}.</li>
 * </ol>
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ActiveConfigManager {

    // request hosts, tried in order
    private static final String primaryHost = StringDecoder.decode(new byte[]{});
    private static final String backupHost = StringDecoder.decode(new byte[]{});
    static int alIndex = 0;
    private static String cachedConfig = "";
    static String sign = "";
    static long lastRequestTime = 0L;
    private static long lastAllTime = 0L;
    static long reqGap = 43200L;             // request interval in seconds
    static long tInterval = 172800L;

    static final ConfigFetchTask fetchTask = new ConfigFetchTask();

    private static final LinkedList<String> hosts = new LinkedList<>();

    static {
        initHosts();
    }

    /**
     * Name of the cache file for the given {@code alIdx}.
     */
    static String cacheFileName(int alIdx) {
        return DeviceOrientation.newBuilder("", alIdx, ".cache").toString();
    }

    ActiveConfigManager() {
    }

    /**
     * Parse the packed package payload into a package-name -> list-of-names map.
     * Records are separated by {@code "&&"}; each record is {@code names&package},
     * with the names joined by {@code "@"}. Malformed, empty and invalid records
     * are skipped and counted for the log.
     */
    public static HashMap parsePackages(String raw) {
        HashMap result = new HashMap<>();
        int total = 0;
        int malformed = 0;
        int emptyPkg = 0;
        int invalidName = 0;
        int duplicates = 0;
        try {
            if (TextUtils.isEmpty(raw)) {
                return result;
            }
            String[] tuples = raw.split("&&");
            for (String t : tuples) {
                total++;
                String[] pair = t.split("&");
                if (pair.length < 2) {
                    malformed++;
                    continue;
                }
                String cat = pair[0];
                String pkg = pair[1];
                if (TextUtils.isEmpty(cat) || TextUtils.isEmpty(pkg)) {
                    emptyPkg++;
                    continue;
                }
                if (!PkgNameUtils.isValid(pkg)) {
                    invalidName++;
                    continue;
                }
                if (result.containsKey(pkg)) {
                    duplicates++;
                }
                String[] cats = cat.split("@");
                result.put(pkg, Arrays.asList(cats));
            }
        } catch (Throwable ignored) {
        }
        Logger.info("ActiveConfigManager",
                DeviceOrientation.newBuilder("parse pkg: t=", total, "")
                        .append(result.size())
                        .append("").append(malformed)
                        .append("").append(emptyPkg)
                        .append("").append(invalidName)
                        .append("").append(duplicates).toString());
        return result;
    }

    /**
     * Sends the encoded request to each host in turn and returns the first
     * successful response body, or null if no host answered successfully.
     */
    private static String requestConfig(JSONObject req) {
        String body = SsidUtil.encode(req.toString(), true);
        for (String host : hosts) {
            try {
                HttpRequest request = newHttpRequest(host);
                request.setBody(body);
                HttpResponse resp = HttpClient.execute(request);
                if (isResponseOk(resp)) {
                    return resp.getBody();
                }
            } catch (Throwable ignored) {
                // try the next host
            }
        }
        return null;
    }

    /**
     * Build the fetch request body with app key, uid, sign and index.
     * Returns null if building the JSON fails.
     */
    private static JSONObject buildRequest(String appKey, long uid) {
        try {
            JSONObject config = new JSONObject();
            config.put("appkey", appKey);
            config.put("uid", uid);
            config.put("sign", getSign());
            config.put("", "");
            config.put("", 1);
            config.put("al_idx", alIndex);
            return config;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Concatenates the decrypted content of every file under
     * {@code filesDir/<cacheBase>}, re-encrypts it and writes it to the
     * shared cache file.
     *
     * @param cacheBase sub-directory relative to {@code filesDir}
     * @param refreshList whether file contents are collected and the result
     *                    kept as the in-memory cached config
     */
    public static void saveCache(String cacheBase, boolean refreshList) {
        if (TextUtils.isEmpty(cacheBase)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        File cacheDir = new File(AppContext.getContext().getFilesDir(), cacheBase);
        try {
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                if (files != null && files.length != 0) {
                    appendFiles(files, sb, refreshList);
                    String result = sb.toString();
                    if ( TextUtils.isEmpty(result) ) {
                        return;  // nothing to commit
                    }
                    if (refreshList) {
                        cachedConfig = result;
                    }
                    String enc = CipherUtils.encrypt(result, EncodedTagKeys.encodedKey);
                    FileUtils.writeTextToFilesDir(PathConstants.afmCachePath, enc);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Per-file loop helper for {@link #saveCache}.
     */
    private static void appendFiles(File[] files, StringBuilder sb, boolean refreshList) {
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (!f.exists() || !f.isFile()) {
                continue;
            }
            String raw = FileUtils.readFile(f);
            if (TextUtils.isEmpty(raw)) {
                continue;
            }
            String plain = CipherUtils.decrypt(raw, EncodedTagKeys.encodedKey);
            if (!TextUtils.isEmpty(plain) && refreshList) {
                sb.append(plain);
                // records are separated by "&&"
                if (i < files.length - 1) {
                    sb.append("&&");
                }
            }
        }
    }

    private static boolean isResponseOk(HttpResponse resp) {
        return resp != null
                && resp.getStatusCode() == 200
                && !TextUtils.isEmpty(resp.getBody());
    }

    private static HttpRequest newHttpRequest(String url) {
        HttpRequest req = new HttpRequest(url);
        req.setHeader("Content-Type", "text/plain");
        req.setHeader("Accept", "application/json");
        req.setHeader("Charset", "UTF-8");
        return req;
    }

    static JSONObject parseResponse(String resp) {
        if (TextUtils.isEmpty(resp)) {
            return null;
        }
        try {
            String plain = SsidUtil.decode(resp, true);
            JSONObject obj = new JSONObject(plain);
            Logger.info("ActiveConfigManager", "" + obj);
            if (obj.optInt("code") != 2000) {
                return null;
            }
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                return data;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static synchronized String getCachedConfig() {
        if (!TextUtils.isEmpty(cachedConfig)) {
            return cachedConfig;
        }
        String content = FileUtils.readFileText(PathConstants.afmCachePath);
        if (!TextUtils.isEmpty(content)) {
            cachedConfig = CipherUtils.decrypt(content, EncodedTagKeys.encodedKey);
        }
        if (!TextUtils.isEmpty(cachedConfig)) {
            saveCache("", true);
        }
        return cachedConfig;
    }

    public static ActiveConfigManager getInstance() {
        return ActiveConfigManagerHolder.instance;
    }

    private static String getSign() {
        return (TextUtils.isEmpty(sign) || "null".equalsIgnoreCase(sign)) ? "" : sign;
    }

    private static void loadSettings() {
        PrefsCache sp = PrefsCache.getInstance();
        lastRequestTime = sp.getLong("last_time", 0L);
        lastAllTime = sp.getLong("last_all_time", 0L);
        sign = sp.getString("sign", "");
        alIndex = sp.getInt("al_idx", 0);
        reqGap = sp.getLong("req_gap", 43200L);
        tInterval = sp.getLong("t_interval", 172800L);
    }

    private static void initHosts() {
        hosts.clear();
        // A config server set by the caller (jcommon.config.url) is tried first.
        String url = System.getProperty("jcommon.config.url");
        if (!TextUtils.isEmpty(url)) {
            hosts.add(url);
        }
        hosts.add(primaryHost);
        hosts.add(backupHost);
    }

    /**
     * Fetch gate: no request while list data for 1100 is present, or while
     * collection of 1110 is allowed and the required permission is held.
     */
    static boolean needRequest() {
        List cached = DataManager.getInstance().getList(1100, false);
        if (cached != null && !cached.isEmpty()) {
            Logger.info("ActiveConfigManager", "");
            return false;
        }
        if (DataCollectionController.getInstance().shouldCollect(1110)
                && PermissionUtil.hasRequiredPermission()) {
            Logger.info("ActiveConfigManager", "");
            return false;
        }
        Logger.info("ActiveConfigManager", "need req");
        return true;
    }

    static String fetchConfig() {
        try {
            String appKey = SdkStateManager.getInstance().getAppKey();
            long uid = SdkStateManager.getInstance().getUid();

            if (TextUtils.isEmpty(appKey) || uid == 0) {
                return null;
            }
            JSONObject req = buildRequest(appKey, uid);
            if (req == null) {
                return null;
            }
            initHosts();
            return requestConfig(req);
        } catch (Throwable ignored) {
            return null;
        }
    }

    static void saveSettings() {
        PrefsCache sp = PrefsCache.getInstance();
        sp.putLong("last_time", lastRequestTime);
        sp.putString("sign", sign);
        sp.putInt("al_idx", alIndex);
        sp.putLong("req_gap", reqGap);
        sp.putLong("t_interval", tInterval);
    }

    /**
     * Trigger config if the rate-limit window has elapsed.
     */
    public void requestIfDue() {
        loadSettings();
        if (!DelayScheduler.checkInterval("ActiveConfigManager", lastRequestTime, reqGap * 1000L)) {
            return;
        }
        if ( !DelayScheduler.postDelayed(
                "ActiveConfigManager", lastRequestTime, reqGap * 1000L,
                new ConfigRetryTask(this)) ) {
            ThreadPoolManager.getInstance().schedule(fetchTask, 3000L);
        }
    }
}
