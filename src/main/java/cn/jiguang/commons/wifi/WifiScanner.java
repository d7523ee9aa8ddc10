/*
 * Builds a list of nearby Wi-Fi access points and returns it from scanWifi. scanWifi clears the
 * shared static results list, reads the scan list and the connected network's SSID and BSSID from
 * DataManager, and lets addScanResults tag and append each usable scan entry. If the scan is
 * empty, fails, or every entry is filtered out, addCurrentWifi appends only the connected network,
 * calling getConfigSsid when its SSID is unknown. A stats code then records whether the list ended
 * up non-empty.
 */
package cn.jiguang.commons.wifi;

import app.channel2.SystemUiMode;
import app.channel2.DeviceOrientation;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import cn.jiguang.commons.control.DataManager;
import cn.jiguang.commons.control.SdkStateManager;
import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.LocationWifiInfo;
import cn.jiguang.commons.stats.StatsCache;
import cn.jiguang.commons.util.SsidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class WifiScanner {

    /**
     * One list shared by every call; scanWifi clears and refills it and returns this same object,
     * so a reference kept by a caller is emptied by the next scan.
     */
    private static List results = new ArrayList<>();

    /**
     * 将扫描结果添加到全局结果列表中（带标签）
     *
     * @param scanResults 扫描到的 WiFi 结果
     * @param ssid        当前连接的 SSID
     * @param bssid       当前连接的 BSSID
     * @return 实际添加到最终列表的数量
     */
    private static int addScanResults(List scanResults, String ssid, String bssid) {
        // Sorts the caller's list in place with ScanResultComparator before tagging; only the
        // entry at index 0 after sorting can be tagged strongest.
        Collections.sort(scanResults, new ScanResultComparator());

        int addedCount = 0;
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = (ScanResult) scanResults.get(i);
            // Null entries are skipped and not counted.
            if (scanResult == null) {
                continue;
            }
            try {
                // 标准化 SSID
                String normalizedSsid = SsidUtil.normalizeSsid(scanResult.SSID);
                // Entries whose normalized SSID is empty or one of the two unknown-SSID markers
                // are skipped, so the count returned can be smaller than the list size.
                if (TextUtils.isEmpty(normalizedSsid) ||
                        "<unknown ssid>".equals(normalizedSsid) ||
                        "unknownssid".equals(normalizedSsid)) {
                    Logger.info("JLocationWifi", "skip invalid ssid: " + normalizedSsid);
                    continue;
                }

                // 创建 WiFi 信息对象
                LocationWifiInfo wifiInfo = new LocationWifiInfo();
                wifiInfo.time = SdkStateManager.getInstance().getServerTime();
                wifiInfo.ssid = normalizedSsid;

                // 标记逻辑：优先匹配当前连接的 WiFi
                if (i == 0) {
                    // 扫描结果的第一项视为最强信号点；若与当前连接不同，也需特殊标记
                    if (TextUtils.equals(normalizedSsid, ssid) &&
                            TextUtils.equals(scanResult.BSSID, bssid)) {
                        // The connected tag needs both the normalized SSID and the BSSID to match,
                        // and it takes precedence over the strongest tag at index 0.
                        wifiInfo.state = "connect";
                    } else {
                        // i is the index in the sorted list, not among kept entries, so if entry 0
                        // is skipped no entry is tagged strongest.
                        wifiInfo.state = "strongest";
                    }
                } else {
                    if (TextUtils.equals(normalizedSsid, ssid) &&
                            TextUtils.equals(scanResult.BSSID, bssid)) {
                        wifiInfo.state = "connect";
                    } else {
                        // Entries that are neither first nor connected carry no state tag.
                        wifiInfo.state = null;
                    }
                }

                // 记录信号强度
                wifiInfo.level = scanResult.level;
                // 记录完整 BSSID
                wifiInfo.macAddress = scanResult.BSSID;

                // Only entries that reach this point are counted; an exception while building one
                // is logged and that entry is skipped.
                results.add(wifiInfo);
                addedCount++;

                Logger.info("JLocationWifi", "added wifi: " + normalizedSsid + " " + scanResult.BSSID + " " + scanResult.level);

            } catch (Exception e) {
                SystemUiMode.logException(e, DeviceOrientation.newBuilder("scan err ", i, ": "), "JLocationWifi");
            }
        }
        return addedCount;
    }

    /**
     * 从 WifiConfiguration 中查找与指定 networkId 匹配的 SSID
     */
    private static String getConfigSsid(boolean forceFetch) {
        // Looks up the network id, then searches the DataManager list of WifiConfiguration objects
        // for it; each failed step logs and returns null.
        try {
            List configs;
            try {
                configs = DataManager.getInstance().getList(1508, forceFetch);
            } catch (Exception e) {
                Logger.error("JLocationWifi", "wifi config err: " + e.getMessage());
                return null;
            }
            if (configs == null || configs.isEmpty()) {
                Logger.error("JLocationWifi", "no wifi config");
                return null;
            }

            int netId = -1;
            try {
                netId = DataManager.getInstance().getInt(1611, forceFetch, -1);
            } catch (Exception e) {
                Logger.error("JLocationWifi", "net id err: " + e.getMessage());
                return null;
            }

            // -1 is the default passed to getInt, so it means no network id was obtained.
            if (netId == -1) {
                Logger.error("JLocationWifi", "invalid net id: " + netId);
                return null;
            }

            Logger.info("JLocationWifi", "search net id " + netId + " in " + configs.size());
            Iterator iter = configs.iterator();
            while (iter.hasNext()) {
                WifiConfiguration config = (WifiConfiguration) iter.next();
                // The first entry with a matching networkId and a non-empty SSID wins; a match
                // with an empty SSID is passed over and the search continues.
                if (config != null && config.networkId == netId) {
                    String ssid = config.SSID;
                    if (!TextUtils.isEmpty(ssid)) {
                        Logger.info("JLocationWifi", "found wifi config: " + ssid);
                        // Normalized with the same helper as scan entries.
                        return SsidUtil.normalizeSsid(ssid);
                    }
                }
            }

            Logger.error("JLocationWifi", "no match net id: " + netId);
            return null;
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("wifi config ssid err: "), "JLocationWifi");
            return null;
        }
    }

    /**
     * 获取当前连接的 WiFi 信息并加入结果列表
     */
    private static void addCurrentWifi(boolean forceFetch, String ssid, String bssid) {
        // Values passed in by scanWifi are reused; only a null ssid or bssid is fetched again, so
        // passing nulls forces both lookups.
        try {
            Logger.info("JLocationWifi", "get current wifi");

            // 获取 SSID
            try {
                if (ssid == null) {
                    ssid = DataManager.getInstance().getString(1608, forceFetch);
                }
                Logger.info("JLocationWifi", "ssid: " + (ssid != null ? "ok" : "null"));
            } catch (Exception e) {
                Logger.error("JLocationWifi", "ssid err: " + e.getMessage());
            }

            // 获取 BSSID
            try {
                if (bssid == null) {
                    bssid = DataManager.getInstance().getString(1601, forceFetch);
                }
                Logger.info("JLocationWifi", "bssid: " + (bssid != null ? "ok" : "null"));
            } catch (Exception e) {
                Logger.error("JLocationWifi", "bssid err: " + e.getMessage());
            }

            // 获取信号强度
            int rssi = -1;
            try {
                // The level stays -1 when the signal cannot be read.
                rssi = DataManager.getInstance().getInt(1610, forceFetch, -1);
                Logger.info("JLocationWifi", "signal: " + rssi);
            } catch (Exception e) {
                Logger.error("JLocationWifi", "signal err: " + e.getMessage());
            }

            // 无 SSID 时尝试从配置中补
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid) || "unknownssid".equals(ssid)) {
                Logger.info("JLocationWifi", "ssid empty, try config");
                ssid = getConfigSsid(forceFetch);
            }

            // 无法识别 SSID 时不添加
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid) || "unknownssid".equals(ssid)) {
                Logger.error("JLocationWifi", "ssid still empty");
                return;
            }

            // BSSID 缺失时不添加
            if (TextUtils.isEmpty(bssid)) {
                Logger.error("JLocationWifi", "bssid empty");
                return;
            }

            LocationWifiInfo wifiInfo = new LocationWifiInfo();
            wifiInfo.time = SdkStateManager.getInstance().getServerTime();
            wifiInfo.ssid = ssid;
            wifiInfo.macAddress = bssid;
            wifiInfo.level = rssi;
            // This entry is always tagged strongest, never connect; in the empty-scan and
            // all-filtered cases it is the only entry in the list.
            wifiInfo.state = "strongest";
            results.add(wifiInfo);
            Logger.debug("JLocationWifi", "wifi added: " + ssid + " " + bssid + " " + rssi);

        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("current wifi err: "), "JLocationWifi");
        }
    }

    /**
     * 获取 WiFi 扫描结果（扫描列表无可用结果时回退到当前连接的 WiFi）
     */
    public static List scanWifi(boolean forceFetch) {
        // Clearing first means the result reflects only this call, and the returned list is the
        // shared static one.
        results.clear();

        // 1) 获取普通扫描列表
        try {
            // An exception from this call or from sorting in addScanResults reaches the outer
            // catch; the SSID and BSSID lookups have their own catches and leave null on failure.
            List scanResults = DataManager.getInstance().getList(1505, forceFetch);

            // 2) 获取当前连接 WiFi 的 SSID & BSSID
            String ssid = null;
            try {
                ssid = DataManager.getInstance().getString(1608, forceFetch);
                Logger.info("JLocationWifi", "ssid: " + (ssid != null ? "ok" : "null"));
            } catch (Exception e) {
                Logger.error("JLocationWifi", "ssid err: " + e.getMessage());
            }

            String bssid = null;
            try {
                bssid = DataManager.getInstance().getString(1601, forceFetch);
                Logger.info("JLocationWifi", "bssid: " + (bssid != null ? "ok" : "null"));
            } catch (Exception e) {
                Logger.error("JLocationWifi", "bssid err: " + e.getMessage());
            }

            // 3) 合并结果
            if (scanResults == null || scanResults.isEmpty()) {
                Logger.info("JLocationWifi", "wifi scan empty");
                addCurrentWifi(forceFetch, ssid, bssid);
            } else {
                int added = addScanResults(scanResults, ssid, bssid);
                Logger.info("JLocationWifi", "wifi scan: " + scanResults.size() + ", processed: " + added);
                if (added <= 0) {
                    Logger.info("JLocationWifi", "wifi scan all filtered, try current wifi");
                    addCurrentWifi(forceFetch, ssid, bssid);
                }
            }

        } catch (Exception e) {
            Logger.warn("JLocationWifi", "wifi list err: " + e.getMessage());
            // 兜底：记录统计 + 尝试直接获取当前 WiFi
            StatsCache.getInstance().recordCode9Or15(3002);
            // Passing nulls makes addCurrentWifi fetch the SSID and BSSID itself.
            addCurrentWifi(forceFetch, null, null);
        }

        // Records one stats code for a non-empty result and another for an empty one, after every
        // fallback has run.
        if (results != null && results.size() > 0) {
            StatsCache.getInstance().recordCode9Or15(3000);
        } else {
            StatsCache.getInstance().recordCode9Or15(3001);
        }

        return results;
    }

}
