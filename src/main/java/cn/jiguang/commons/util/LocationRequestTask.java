/*
 * When run, registers a listener for one provider on the client's location manager, asking for
 * updates every 2000 ms with no minimum distance. If registration throws, it logs the error and
 * releases the latch so the waiting thread is not left blocked.
 */
package cn.jiguang.commons.util;

import android.location.LocationListener;

import cn.jiguang.commons.log.Logger;
import app.channel2.SystemUiMode;

class LocationRequestTask implements Runnable {
    final LocationClient locationClient;
    final String provider;
    final LocationListener callback;

    LocationRequestTask(LocationClient locationClient, String provider, LocationListener callback) {
        this.locationClient = locationClient;
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            locationClient.locationManager.requestLocationUpdates(provider, 2000L, 0, callback);
            Logger.info("LocationUtils", "loc:req_registered:" + provider);
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("loc:req_err:"), "LocationUtils");
            // Releases whatever latch latchRef holds at this moment, not one captured when the
            // task was built.
            LocationClient.releaseLatch(locationClient, locationClient.latchRef.get());
        }
    }
}
