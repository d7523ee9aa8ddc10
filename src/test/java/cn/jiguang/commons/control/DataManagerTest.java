/*
 * Tests DataManager's reads of device data by numeric id, with Robolectric shadows of WifiManager
 * and the package manager in place of the device. Setup installs an empty config list and empties
 * the cache through TestCache. So the first read in each test goes to DeviceDataCollector. Later
 * unforced reads return cached values. The second test checks that unknown ids give null or the
 * caller's default and are left out of map results.
 */
package cn.jiguang.commons.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import cn.jiguang.commons.cache.TestCache;
import cn.jiguang.commons.config.TestConfigs;
import cn.jiguang.commons.util.AppContext;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Device data by id, through DataStore (cache first) and DeviceDataCollector. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final WifiManager wifi = app.getSystemService(WifiManager.class);
  private final DataManager data = DataManager.getInstance();

  @Before
  public void init() {
    AppContext.init(app);
    // set() with no entries installs an empty ConfigData rather than null, so lookups do not fall
    // back to the stored list.
    TestConfigs.set();
    TestCache.clear();
  }

  @After
  public void clear() {
    TestConfigs.clear();
    TestCache.clear();
  }

  /**
   * Replaces the shadow's connection info; calling it again with another rssi changes what the
   * device reports, which the cache check below relies on.
   */
  private void connect(int rssi) {
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("home");
    shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
    shadowOf(info).setRssi(rssi);
    shadowOf(info).setNetworkId(3);
    shadowOf(wifi).setConnectionInfo(info);
  }

  @Test
  public void wifiAndPackageDataAreReadByIdAndCached() {
    connect(-55);
    ScanResult scan = new ScanResult();
    scan.SSID = "home";
    scan.BSSID = "aa:bb:cc:dd:ee:ff";
    shadowOf(wifi).setScanResults(List.of(scan));
    WifiConfiguration saved = new WifiConfiguration();
    // Saved network SSIDs are quoted; addNetwork returns the netId that id 1508's list is checked
    // against.
    saved.SSID = "\"home\"";
    int netId = wifi.addNetwork(saved);
    PackageInfo other = new PackageInfo();
    other.packageName = "com.example.other";
    shadowOf(app.getPackageManager()).installPackage(other);

    assertEquals("home", data.getString(1608));
    assertEquals("aa:bb:cc:dd:ee:ff", data.getData(1601));
    assertEquals(-55, data.getInt(1610, false, 0));
    assertEquals(3, data.getInt(1611, false, -1));
    assertEquals(List.of(scan), data.getList(1505));
    assertEquals(netId, ((WifiConfiguration) data.getList(1508).get(0)).networkId);
    assertTrue(data.getList(1100).contains("com.example.other"));
    assertEquals("aa:bb:cc:dd:ee:ff", data.getTyped(String.class, 1601, false));
    // The value for 1601 is a String, so asking for it as Integer gives null rather than a cast
    // error.
    assertNull(data.getData(Integer.class, 1601));

    // Cached values are read again until a forced read goes to the device.
    connect(-70);
    // The device now reports -70, yet the unforced read still returns the cached -55. The forced
    // read fetches -70 and stores it, so the next unforced read also sees -70.
    assertEquals(-55, data.getInt(1610, false, 0));
    assertEquals(-70, data.getInt(1610, true, 0));
    assertEquals(-70, data.getInt(1610, false, 0));
  }

  @Test
  public void unknownIdsGiveNullOrTheDefaultAndAreLeftOutOfMaps() {
    connect(-60);
    assertNull(data.getData(4242));
    assertNull(data.getString(4242));
    assertNull(data.getList(4242));
    assertEquals(7, data.getInt(4242, true, 7));
    assertNull(data.getData(1614));
    // The map's values are force flags per id. 4242 has no value and is left out entirely rather
    // than mapped to null.
    assertEquals(Map.of(1610, -60), data.getDataMap(Map.of(1610, true, 4242, false)));
    assertEquals(Map.of(1611, 3), data.getDataBatch(Set.of(1611, 4242)));
    // An empty id set gives an empty map.
    assertEquals(Map.of(), data.getDataBatch(Set.of()));
  }
}
