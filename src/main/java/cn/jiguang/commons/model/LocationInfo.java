package cn.jiguang.commons.model;

import android.location.Location;

/**
 * A fix parsed from a Location update, with the time it was received.
 */
public class LocationInfo {

    public String provider;
    public double latitude;
    public double longitude;
    public double altitude;
    public float bearing;
    public float accuracy;
    public long time;
    public Location location;

    @Override
    public String toString() {
        return "JLocationInfo{" + "provider='" + provider + '\'' + ", latitude=" + latitude + ", longitude=" + longitude +
                ", altitude=" + altitude + ", bearing=" + bearing + ", accuracy=" + accuracy + ", time=" + time + '}';
    }
}
