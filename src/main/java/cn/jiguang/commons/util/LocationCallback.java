/*
 * Receives location events for a LocationClient and releases a CountDownLatch. A new location is
 * parsed and, when parsing yields a result, cached on the client. The latch is released whatever
 * the outcome, and also when the provider is disabled or goes out of service. So a thread waiting
 * on the latch wakes on the first fix, failure or provider loss.
 */
package cn.jiguang.commons.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.LocationInfo;

import java.util.concurrent.CountDownLatch;

class LocationCallback implements LocationListener {
    final LocationClient locationClient;
    final CountDownLatch latch;

    LocationCallback(LocationClient locationClient, final CountDownLatch latch) {
        this.locationClient = locationClient;
        this.latch = latch;
    }

    @Override
    public void onLocationChanged(Location loc) {
        try {
            LocationInfo locationInfo = LocationClient.parseLocation(locationClient, loc);
            if (locationInfo != null) {
                LocationClient.cacheLocation(locationClient, locationInfo);
                Logger.info("LocationUtils", "loc:callback:ok:" + loc.getProvider());
            }
        } catch (Exception e) {
            Logger.warn("LocationUtils", "loc:callback:err:" + e.getMessage());
        } finally {
            // Runs in finally, so a parse or cache exception still frees the waiting thread.
            LocationClient.releaseLatch(locationClient, latch);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.warn("LocationUtils", "loc:provider_disabled:" + provider);
        LocationClient.releaseLatch(locationClient, latch);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Other status values leave the latch held.
        if (status == LocationProvider.OUT_OF_SERVICE) {
            Logger.warn("LocationUtils", "loc:provider_out:" + provider);
            LocationClient.releaseLatch(locationClient, latch);
        }
    }
}
