package cn.jiguang.commons.wifi;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jiguang.commons.model.LocationWifiInfo;
import cn.jiguang.commons.util.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    private WifiManager wm;
    private ShadowWifiManager wifi;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        wm = app.getSystemService(WifiManager.class);
        wifi = shadowOf(wm);
    }

    private static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.level = level;
        return r;
    }

    private void connect(String ssid, String bssid, int rssi, int netId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setNetworkId(netId);
        wifi.setConnectionInfo(info);
    }

    /** ssid/state/level of each entry; scanWifi(true) forces fresh reads past the caches. */
    private static List<String> scanWifi() {
        List<String> out = new ArrayList<>();
        for (Object o : WifiScanner.scanWifi(true)) {
            LocationWifiInfo w = (LocationWifiInfo) o;
            out.add(w.ssid + "/" + w.state + "/" + w.level + "/" + w.macAddress);
        }
        return out;
    }

    @Test
    public void scanWifi_labelsConnectedAndStrongestAndSkipsInvalidSsids() {
        connect("Home", "02:00:00:00:00:01", -70, 1);
        wifi.setScanResults(Arrays.asList(
                scan("\"Home\"", "02:00:00:00:00:01", -70),
                scan("Cafe", "02:00:00:00:00:02", -40),
                scan("<unknown ssid>", "02:00:00:00:00:03", -50),
                scan("", "02:00:00:00:00:04", -60),
                scan("Home", "02:00:00:00:00:05", -80)));
        assertEquals(Arrays.asList(
                "Cafe/strongest/-40/02:00:00:00:00:02",
                "Home/connect/-70/02:00:00:00:00:01",
                "Home/null/-80/02:00:00:00:00:05"), scanWifi());
    }

    @Test
    public void scanWifi_fallsBackToCurrentNetworkWithSsidFromSavedNetworks() {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Office\"";
        int netId = wm.addNetwork(saved);
        connect(null, "02:00:00:00:00:09", -55, netId);

        // Every scan entry is invalid, and the current SSID is unknown: the saved network with its id names it.
        wifi.setScanResults(Arrays.asList(scan("<unknown ssid>", "02:00:00:00:00:03", -50)));
        assertEquals(Arrays.asList("Office/strongest/-55/02:00:00:00:00:09"), scanWifi());

        // No scan entries and no saved match: nothing to report.
        wifi.setScanResults(new ArrayList<>());
        connect(null, "02:00:00:00:00:09", -55, netId + 1);
        assertEquals(new ArrayList<String>(), scanWifi());
    }
}
