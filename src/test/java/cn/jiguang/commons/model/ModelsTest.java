/*
 * Checks the models' output forms. BatteryInfo gives a five-entry JSON from toBaseJson and an
 * eight-entry one from toJson. Fields never set, such as voltage, come out as -1. DataConfig,
 * LocationWifiInfo, BluetoothDeviceInfo and CellInfoResult are checked through the text of their
 * toString.
 */
package cn.jiguang.commons.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Models: BatteryInfo's JSON forms, DataConfig and the toString of the others. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
  @Test
  public void batteryInfoBaseJsonHoldsTheReadingsAndFullJsonAddsThePlugState() throws Exception {
    BatteryInfo battery = new BatteryInfo();
    battery.level = 80;
    battery.scale = 100;
    battery.plugged = 2;
    battery.isCharging = true;
    JSONObject base = battery.toBaseJson();
    assertEquals(5, base.length());
    assertEquals(80, base.getInt("level"));
    // voltage was never set, and the base JSON holds -1 for it.
    assertEquals(-1, base.getInt("voltage"));
    JSONObject full = battery.toJson();
    // toJson has three entries more than toBaseJson, plugged and isCharging among them.
    assertEquals(8, full.length());
    assertEquals(2, full.getInt("plugged"));
    assertTrue(full.getBoolean("isCharging"));
    assertFalse(full.getBoolean("isPlugged"));
    assertTrue(battery.toString().contains("level=80, scale=100"));
  }

  @Test
  public void dataConfigAndTheOtherModelsPrintTheirFields() {
    DataConfig config = new DataConfig();
    config.setId(1100);
    config.setMethodFreq(-1);
    config.setCollectCount(3);
    config.setRegisterProtectionTime(5000L);
    // The prefix is "JDataConfig", not the class name, and methodFreq is followed directly by
    // registerProtectionTime.
    assertTrue(config.toString(), config.toString().startsWith("JDataConfig{id=1100,"));
    assertTrue(config.toString().contains("methodFreq=-1, registerProtectionTime=5000"));
    assertTrue(config.toString().endsWith("collectCount=3}"));

    LocationWifiInfo wifi = new LocationWifiInfo();
    wifi.ssid = "home";
    wifi.state = "connect";
    wifi.level = -40;
    // A null macAddress is printed as the word null inside the quotes. Every field shows even when
    // unset, time as 0.
    assertEquals("JLocationWifiInfo{time=0, ssid='home', state='connect', level=-40, macAddress='null'}",
        wifi.toString());
    BluetoothDeviceInfo bluetooth = new BluetoothDeviceInfo();
    bluetooth.mac = "aa:bb";
    assertTrue(bluetooth.toString().contains(", mac='aa:bb'"));
    CellInfoResult cell = new CellInfoResult();
    cell.cellId = 42;
    cell.networkType = "LTE";
    // cellId is printed under the key cid.
    assertTrue(cell.toString().startsWith("CellInfoResult{cid=42"));
    assertTrue(cell.toString().contains(", networkType='LTE'"));
  }
}
