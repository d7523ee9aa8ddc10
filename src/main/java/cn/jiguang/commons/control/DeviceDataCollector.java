package cn.jiguang.commons.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.util.SsidUtil;
import cn.jiguang.commons.util.MapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Reads device data by type from Android's services: 1505 scan results, 1508 saved networks,
 * 1601 BSSID, 1608 SSID (without its quotes), 1610 RSSI, 1611 network id, 1100 names of the
 * installed packages. One read per type is in flight at a time; callers that come meanwhile wait
 * for its result.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DeviceDataCollector {

    /** data type -> FutureTask of the read in flight. */
    private final ConcurrentHashMap inFlight = new ConcurrentHashMap();

    DeviceDataCollector() {
    }

    static DeviceDataCollector getInstance() {
        return DeviceDataCollectorHolder.instance;
    }

    /**
     * Runs the read for the type (and caches its value), or waits for the one in flight. Null
     * when the read fails or takes more than ten seconds.
     */
    Object collect(int dataType, boolean force, Object... args) {
        FutureTask created = new FutureTask(new DeviceDataFetchTask(this, dataType, force, args));
        FutureTask task = (FutureTask) MapUtil.getOrCreate(inFlight, Integer.valueOf(dataType),
                new DeviceDataFutureCreator(this, dataType, created));
        try {
            if (task == created) {
                task.run();
            }
            return task.get(10, TimeUnit.SECONDS);
        } catch (Throwable e) {
            Logger.warn("DeviceDataCollector", "get: " + dataType + " failed: " + e);
            return null;
        } finally {
            if (task == created) {
                inFlight.remove(Integer.valueOf(dataType), task);
            }
        }
    }

    static Object fetchValue(DeviceDataCollector collector, int dataType, boolean force, Object[] args) {
        return collector.read(dataType);
    }

    private Object read(int dataType) {
        Context context = AppContext.getContext();
        switch (dataType) {
            case 1100:
                return installedPackages(context);
            case 1505:
                WifiManager wm = wifiManager(context);
                return wm == null ? null : wm.getScanResults();
            case 1508:
                wm = wifiManager(context);
                return wm == null ? null : wm.getConfiguredNetworks();
            case 1601:
                WifiInfo info = connectionInfo(context);
                return info == null ? null : info.getBSSID();
            case 1608:
                info = connectionInfo(context);
                return info == null || info.getSSID() == null ? null : SsidUtil.normalizeSsid(info.getSSID());
            case 1610:
                info = connectionInfo(context);
                return info == null ? null : Integer.valueOf(info.getRssi());
            case 1611:
                info = connectionInfo(context);
                return info == null ? null : Integer.valueOf(info.getNetworkId());
            default:
                Logger.info("DeviceDataCollector", "no reader for " + dataType);
                return null;
        }
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo connectionInfo(Context context) {
        WifiManager wm = wifiManager(context);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * Names of the packages installed besides the system ones and this app.
     */
    private static List installedPackages(Context context) {
        List names = new ArrayList();
        for (PackageInfo pkg : context.getPackageManager().getInstalledPackages(0)) {
            ApplicationInfo app = pkg.applicationInfo;
            if (context.getPackageName().equals(pkg.packageName)
                    || (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                continue;
            }
            names.add(pkg.packageName);
        }
        return names;
    }
}
