/*
 * Performs one remote config fetch. It checks the ActiveConfigManager gate, sends the request
 * through that class's host list and records the attempt time. If a response decodes successfully,
 * it copies sign, index and interval settings into ActiveConfigManager's static fields and
 * persists them. A usable payload string is encrypted, written to a file named after al_idx, and
 * then passed on to saveCache.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import cn.jiguang.commons.collect.EncodedTagKeys;
import cn.jiguang.commons.delay.DelayScheduler;
import cn.jiguang.commons.util.CipherUtils;
import cn.jiguang.commons.util.FileUtils;
import cn.jiguang.commons.log.Logger;

import org.json.JSONObject;

/**
 * Runnable body for the "fetch remote config if due" work item;
 * applies and stores the returned settings.
 */
public class ConfigFetchTask implements Runnable {

    /**
     * Package-private; the shared instance is ActiveConfigManager.fetchTask.
     */
    ConfigFetchTask() {
    }

    @Override
    public void run() {
        try {
            if (!ActiveConfigManager.needRequest()) {
                Logger.info("ActiveConfigManager", "Cannot request config");
                return;
            }
            String resp = ActiveConfigManager.fetchConfig();
            // Set even when no host answered, but it is persisted only through saveSettings in
            // applyConfig, and requestIfDue reloads it from preferences.
            ActiveConfigManager.lastRequestTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(resp)) {
                return;
            }
            // Any non-empty body cancels the pending delayed retry, even if parsing then fails.
            DelayScheduler.cancel("ActiveConfigManager");
            JSONObject data = ActiveConfigManager.parseResponse(resp);
            if (data != null) {
                applyConfig(data);
            }
        } catch (Throwable ignored) {
        }
    }

    private void applyConfig(JSONObject data) {
        String key = data.optString("", "");
        ActiveConfigManager.sign = data.optString("sign", "");
        ActiveConfigManager.alIndex = data.optInt("al_idx", 0);
        // When a key is absent, the defaults are 43200 s (12 h) and 172800 s (48 h).
        ActiveConfigManager.reqGap = data.optLong("req_gap", 43200L);
        ActiveConfigManager.tInterval = data.optLong("t_interval", 172800L);
        ActiveConfigManager.saveSettings();

        // The literal "null" counts as absent, as in getSign.
        if (!TextUtils.isEmpty(key) && !"null".equalsIgnoreCase(key)) {
            String enc = CipherUtils.encrypt(key, EncodedTagKeys.encodedKey);
            // For example, al_idx 3 gives the name "3.cache".
            String fileName = ActiveConfigManager.cacheFileName(ActiveConfigManager.alIndex);
            FileUtils.writeToDir(fileName, "", enc);
            ActiveConfigManager.saveCache("", true);
        }
    }
}
