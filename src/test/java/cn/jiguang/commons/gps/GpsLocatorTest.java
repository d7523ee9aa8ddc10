/*
 * Tests GpsLocator.requestLocation against Robolectric's shadow LocationManager. A
 * LocationCallback turns each result into an "ok|…" or "fail:…" string in a queue that the tests
 * poll. Missing permission or GPS turned off fail at once. A last-known GPS fix is delivered at
 * once. Otherwise a listening session runs on the locator's own "jg_c_v2" looper, which the tests
 * drive with idleGps. A session ends on a fresh fix after a GNSS status event, after three reads
 * without one, or on timeout with a network fix as fallback. GpsLocator is shared, so setup clears
 * its stored LocationManager by reflection.
 */
package cn.jiguang.commons.gps;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.jiguang.commons.model.ConfigStore;
import cn.jiguang.commons.util.AppContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GpsLocatorTest {

    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final LocationCallback callback = new LocationCallback() {
        @Override public void onSuccess(String data) { results.add("ok|" + data); }
        @Override public void onFailure(String error) { results.add("fail:" + error); }
    };
    /**
     * The same ConfigStore goes with every request in every test.
     */
    private final ConfigStore config = new ConfigStore().put("gps_update_interval", 60000).put("gps_update_distance", 10);
    private final GpsLocator locator = GpsLocator.getInstance();
    private Application app;
    private ShadowLocationManager lm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Granted again before each test, since one test denies both permissions.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(GPS_PROVIDER, true);
        // The shared locator keeps the LocationManager of the first test's application.
        Field f = GpsLocator.class.getDeclaredField("locationManagerRef");
        f.setAccessible(true);
        ((AtomicReference<?>) f.get(locator)).set(null);
    }

    private static Location fix(String provider, double lat, double lon) {
        Location loc = new Location(provider);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }

    /** Runs what is queued on the locator's own looper ("jg_c_v2"), after advancing the clock by advanceMs. */
    private static void idleGps(long advanceMs) {
        // Only the looper whose thread has that name is idled; before the locator has made that
        // thread, nothing runs.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("jg_c_v2".equals(looper.getThread().getName())) {
                shadowOf(looper).idleFor(Duration.ofMillis(advanceMs));
            }
        }
    }

    private String next() throws InterruptedException {
        // Idles the locator's looper first so queued results are posted, then waits up to 5 s;
        // null means nothing arrived.
        idleGps(0);
        return results.poll(5, TimeUnit.SECONDS);
    }

    private void satelliteEvent() {
        // An empty GnssStatus is enough to count as a satellite event for the session; idling at
        // once runs the handling.
        lm.simulateGnssStatus(new GnssStatus.Builder().build());
        idleGps(0);
    }

    @Test
    public void requestLocation_deliversLastKnownGpsFix() throws Exception {
        lm.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 31.2, 121.5));
        locator.requestLocation(config, callback);
        String result = next();
        // The result lists longitude before latitude with six decimals: 121.5 becomes "121.500000"
        // and 31.2 becomes "31.200000".
        assertTrue(result, result.startsWith("ok|") && result.contains("|gps|121.500000|31.200000|"));
        // A cached fix is delivered directly, so no session is left listening.
        assertFalse(locator.listening.get());
    }

    @Test
    public void requestLocation_failsWithoutPermissionOrWithGpsOff() throws Exception {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locator.requestLocation(config, callback);
        // These failures are reported at once, which is why poll() is used without idling or
        // waiting.
        assertEquals("fail:Location permission not granted", results.poll());

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        lm.setProviderEnabled(GPS_PROVIDER, false);
        locator.requestLocation(config, callback);
        assertEquals("fail:GPS is disabled", results.poll());
    }

    @Test
    public void session_deliversFirstFreshFixOrEndsAfterThreeAttempts() throws Exception {
        // No GPS fix yet: a listening session starts and the first satellite event delivers the new fix.
        locator.requestLocation(config, callback);
        idleGps(0);
        assertTrue(locator.listening.get());
        locator.requestLocation(config, callback);
        // A second request while a session listens fails rather than starting another.
        assertEquals("fail:GPS already listening", next());
        lm.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 31.2, 121.5));
        satelliteEvent();
        assertTrue(results.poll().contains("|gps|121.500000|31.200000|"));
        // Delivering the fix ends the session.
        assertFalse(locator.listening.get());

        // Without a fix, three fresh reads (2 s apart) are used up; the next event ends the session.
        lm.setLastKnownLocation(GPS_PROVIDER, null);
        locator.requestLocation(config, callback);
        idleGps(0);
        // First event: fresh read 1. Second event within 2 s: nothing. Real 2.1 s sleeps then
        // allow reads 2 and 3, still with no result. Only the event after the third read reports
        // the failure.
        satelliteEvent();
        satelliteEvent(); // within 2 s: no fresh read and no attempt used, nothing cached to deliver
        Thread.sleep(2100);
        satelliteEvent();
        Thread.sleep(2100);
        satelliteEvent();
        assertNull(results.poll());
        satelliteEvent();
        assertEquals("fail:Max attempts reached without valid location", results.poll());
        assertFalse(locator.listening.get());
    }

    @Test
    public void session_timeoutFallsBackToNetworkFix() throws Exception {
        locator.requestLocation(config, callback);
        idleGps(20001);
        // With no GPS or network fix, 20001 ms is past the timeout and the session fails.
        assertEquals("fail:No valid location available", results.poll());
        assertFalse(locator.listening.get());

        lm.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 39.9, 116.4));
        locator.requestLocation(config, callback);
        idleGps(0);
        // 19000 ms is not yet the timeout. One more 1001 ms (20001 in all) passes it, and the
        // cached network fix is delivered instead of a failure.
        idleGps(19000);
        assertNull(results.poll());
        idleGps(1001);
        assertTrue(results.poll().contains("|network|116.400000|39.900000|"));
        assertFalse(locator.listening.get());
    }
}
