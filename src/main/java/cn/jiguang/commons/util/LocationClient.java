package cn.jiguang.commons.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.LocationInfo;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps LocationManager: the last-known fix per provider, and a one-shot blocking request whose
 * fix is cached per provider and preferred while fresh.
 */
public class LocationClient {

    /**
     * refreshLocation waits at most this long for the one-shot request to end.
     */
    private static final long REQUEST_TIMEOUT_MS = 10 * 1000;

    LocationManager locationManager;
    final AtomicReference<CountDownLatch> latchRef = new AtomicReference<>();
    private final ConcurrentHashMap<String, LocationSnapshot> snapshots = new ConcurrentHashMap<>();

    LocationClient() {
    }

    public static LocationClient getInstance() {
        return LocationHolder.instance;
    }

    /**
     * Read from the current AppContext on each call; stays null while AppContext has no context.
     */
    private LocationManager getLocationManager() {
        Context ctx = AppContext.getContext();
        if (ctx != null) {
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    public boolean isGpsEnabled() {
        try {
            LocationManager lm = getLocationManager();
            return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Logger.warn("LocationUtils", "loc:gps_state_err:" + e.getMessage());
            return false;
        }
    }

    /**
     * A fix cached by refreshLocation wins while fresh; otherwise the provider's last-known fix.
     */
    public Location queryLocation(LocationManager lm, String provider) {
        LocationSnapshot snapshot = provider != null ? snapshots.get(provider) : null;
        if (snapshot != null && snapshot.isFresh(System.currentTimeMillis())) {
            return snapshot.location;
        }
        if (lm == null || provider == null) {
            return null;
        }
        return lm.getLastKnownLocation(provider);
    }

    /**
     * Returns null for a missing fix or one with zero latitude or longitude.
     */
    static LocationInfo parseLocation(LocationClient client, Location loc) {
        if (loc == null || loc.getLatitude() == 0 || loc.getLongitude() == 0) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.provider = loc.getProvider();
        info.latitude = loc.getLatitude();
        info.longitude = loc.getLongitude();
        info.altitude = loc.getAltitude();
        info.bearing = loc.getBearing();
        info.accuracy = loc.getAccuracy();
        info.time = System.currentTimeMillis();
        info.location = new Location(loc);
        return info;
    }

    static void cacheLocation(LocationClient client, LocationInfo info) {
        if (info == null || info.provider == null) {
            return;
        }
        client.snapshots.put(info.provider, new LocationSnapshot(info.location, info.time));
    }

    static void releaseLatch(LocationClient client, CountDownLatch latch) {
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Blocks the calling thread until one update for the GPS provider (else the network one)
     * arrives, the request ends, or the timeout passes. The request runs on its own Looper thread.
     */
    public void refreshLocation() {
        LocationManager lm = getLocationManager();
        if (lm == null) {
            Logger.warn("LocationUtils", "loc:no_manager");
            return;
        }
        String provider;
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            Logger.warn("LocationUtils", "loc:no_provider");
            return;
        }

        CountDownLatch latch = new CountDownLatch(1);
        latchRef.set(latch);
        LocationCallback callback = new LocationCallback(this, latch);
        HandlerThread thread = new HandlerThread("jg_c_loc");
        thread.start();
        try {
            new Handler(thread.getLooper()).post(new LocationRequestTask(this, provider, callback));
            if (!latch.await(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Logger.warn("LocationUtils", "loc:timeout:" + provider);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                lm.removeUpdates(callback);
            } catch (Exception e) {
                Logger.warn("LocationUtils", "loc:remove_err:" + e.getMessage());
            }
            latchRef.compareAndSet(latch, null);
            thread.quitSafely();
        }
    }
}
