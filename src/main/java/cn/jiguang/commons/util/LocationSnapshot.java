/*
 * Pairs a Location with a millisecond timestamp; isFresh accepts it while the given time is under
 * 2000 ms away in either direction.
 */
package cn.jiguang.commons.util;

import android.location.Location;

class LocationSnapshot {
    final Location location;
    final long timeMillis;

    LocationSnapshot(Location location, long timeMillis) {
        this.location = location;
        this.timeMillis = timeMillis;
    }

    boolean isFresh(long currentTimeMillis) {
        return Math.abs(currentTimeMillis - timeMillis) < 2000L;
    }
}
