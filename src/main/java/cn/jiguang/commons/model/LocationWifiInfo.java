/*
 * Plain holder for one Wi-Fi observation (time, SSID, state, signal level and MAC address), with a
 * toString that quotes the three string fields.
 */
package cn.jiguang.commons.model;

public class LocationWifiInfo {

    public long time;
    public String ssid;
    public String state;
    public int level;
    public String macAddress;

    @Override
    public String toString() {
        final StringBuilder SB = new StringBuilder("JLocationWifiInfo{");
        SB.append("time=").append(time).append(", ssid='").append(ssid);
        SB.append('\'').append(", state='").append(state).append('\'');
        SB.append(", level=").append(level);
        SB.append(", macAddress='").append(macAddress).append('\'');
        SB.append('}');
        return SB.toString();
    }
}
