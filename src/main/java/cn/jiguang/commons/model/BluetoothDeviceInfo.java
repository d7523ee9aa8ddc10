/*
 * Plain holder for one Bluetooth device's descriptive fields, all kept as strings, with toString
 * listing them in a fixed order.
 */
package cn.jiguang.commons.model;

public class BluetoothDeviceInfo {

    public String name;
    public String mac;
    public String device;
    public String state;
    public String hwType;
    public String flags;

    @Override
    public String toString() {
        // StringBuilder appends a null field as the text "null", so toString still works on a
        // record with unset fields.
        final StringBuilder SB = new StringBuilder("");
        SB.append("").append(name).append('\'');
        SB.append(", mac='").append(mac).append('\'');
        SB.append(", device='").append(device).append('\'');
        SB.append(", state='").append(state).append('\'');
        SB.append(", hwType='").append(hwType).append('\'');
        SB.append(", flags='").append(flags).append('\'');
        SB.append('}');
        return SB.toString();
    }
}
