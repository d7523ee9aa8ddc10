/*
 * Obtains one device location fix on a background handler thread and reports it to a
 * LocationCallback as a pipe-separated string. requestLocation checks the handler, permission and
 * GPS state, then tries the last known GPS location; if that is unusable, startListening opens a
 * session driven by satellite-status events and a 20-second timeout that falls back to a cached or
 * network location. Session state lives in atomic fields shared by these paths, and the listening
 * flag allows one session at a time. The paths that deliver a session's result call stopListening,
 * which unregisters the listener, cancels queued handler work and clears the flag.
 */
package cn.jiguang.commons.gps;

import app.channel2.SystemUiMode;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.ConfigStore;
import cn.jiguang.commons.stats.StatsCache;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.util.LocationClient;
import cn.jiguang.commons.util.PermissionUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class GpsLocator {

    /**
     * Number of fresh GPS reads allowed per interval window; the satellite event that follows the
     * third read without a delivered fix ends the session with the cached location or a failure.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Delay after which an open session stops waiting for satellite events and delivers the
     * fallback location instead.
     */
    private static final long TIMEOUT_MS = 20 * 1000;
    /**
     * Minimum gap between fresh GPS reads; satellite events arriving sooner take the
     * cached-location path.
     */
    private static final long LOCATION_UPDATE_DELAY = 2 * 1000; // 2 seconds

    /**
     * Background thread whose looper runs requestLocation's posted work, the GNSS callbacks and
     * the timeout.
     */
    private final HandlerThread handlerThread;
    private Handler handler;
    /**
     * registerListener sets one of these according to API level, and stopListening unregisters it
     * and clears the field.
     */
    private GpsStatus.Listener gpsListener;
    private GnssStatus.Callback gnssCallback;

    /**
     * Copy of the fix delivered in the current session; startSession clears it, so the cached and
     * fallback paths only see a fix from that session.
     */
    private final AtomicReference<Location> lastLocation = new AtomicReference<>();
    private final AtomicReference<ConfigStore> configRef = new AtomicReference<>();
    private final AtomicReference<LocationManager> locationManagerRef = new AtomicReference<>();

    /**
     * Start of the current interval window, the time of the latest fresh read (0 forces the first
     * read), and the number of fresh reads made in the window.
     */
    private final AtomicLong sessionStart = new AtomicLong(0);
    private final AtomicLong lastAttemptTime = new AtomicLong(0);
    private final AtomicInteger attemptCount = new AtomicInteger(0);
    /**
     * Guards against overlapping sessions; package-private, so classes in this package can read
     * it.
     */
    final AtomicBoolean listening = new AtomicBoolean(false);

    // Package-private; obtain the shared instance via getInstance()
    GpsLocator() {
        // Priority 5 is passed to HandlerThread, and the thread must be started before getLooper
        // can return its looper for the handler.
        handlerThread = new HandlerThread("jg_c_v2", 5);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        Logger.info("GpsStatusManager", "gps helper init ok");
    }

    // Singleton instance holder
    public static GpsLocator getInstance() {
        // Returns the instance created when SingletonHolder is first initialized.
        return SingletonHolder.INSTANCE;
    }

    private LocationManager getLocationManager() {
        // Caches the system LocationManager after the first successful lookup; while no
        // application Context is available it returns null, and the next call tries again.
        LocationManager lm = locationManagerRef.get();
        if (lm == null) {
            Context ctx = AppContext.getContext();
            if (ctx != null) {
                lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                locationManagerRef.set(lm);
            }
        }
        return lm;
    }

    public void requestLocation(ConfigStore config, LocationCallback callback) {
        // Each failed precondition reports through the callback and records its own stats code
        // before returning, so no location work is posted.
        Handler gpsHandler = getHandler();
        if (gpsHandler == null) {
            Logger.warn("GpsStatusManager", "cannot get gps handler");
            callback.onFailure("Internal error");
            StatsCache.getInstance().recordCode8Or16(3035);
            return;
        }

        // 检查权限
        if (!PermissionUtil.hasLocationPermission()) {
            Logger.error("GpsStatusManager", "location permission denied");
            callback.onFailure("Location permission not granted");
            StatsCache.getInstance().recordCode8Or16(3018);
            return;
        }

        // 检查GPS是否启用
        if (!LocationClient.getInstance().isGpsEnabled()) {
            Logger.error("GpsStatusManager", "gps disabled");
            callback.onFailure("GPS is disabled");
            StatsCache.getInstance().recordCode8Or16(3024);
            return;
        }

        // The location work runs later on the handler thread; a usable last known GPS fix is
        // delivered at once, otherwise a listening session reports the result afterwards.
        gpsHandler.post(new Runnable() {
            @Override
            public void run() {
                Location location = getGpsLocation();
                if (isValidLocation(location)) {
                    callback.onSuccess(formatLocation(location));
                } else {
                    startListening(config, callback);
                }
            }
        });
    }

    /**
     * Package-private; returns the last known GPS fix, or null when none passes isValidLocation.
     */
    final Location getGpsLocation() {
        return getLocation(LocationManager.GPS_PROVIDER);
    }

    private Location getCoarseLocation() {
        return getLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Reads the provider's location through LocationClient and returns it only when
     * isValidLocation accepts it; any exception is logged and becomes null, so callers only need
     * to test for null.
     */
    private Location getLocation(String provider) {
        try {
            Location location = LocationClient.getInstance().queryLocation(getLocationManager(), provider);

            Logger.info("GpsStatusManager", "lk from " + provider);

            if (isValidLocation(location)) {
                logLocation(provider, location);
                return location;
            }
            return null;
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("get loc err:"), "GpsStatusManager");
            return null;
        }
    }

    final void startListening(ConfigStore config, LocationCallback callback) {
        // Check if LocationManager is available
        if (getLocationManager() == null) {
            callback.onFailure("LocationManager not available");
            StatsCache.getInstance().recordCode8Or16(3019);
            return;
        }

        // Check if already listening
        if (!listening.compareAndSet(false, true)) {
            callback.onFailure("GPS already listening");
            return;
        }

        // startSession resets the config and counters that performLocate reads, so it runs before
        // any listener is registered.
        try {
            // Initialize session state
            startSession(config);

            // Register GPS or GNSS listener
            registerListener(callback);

            // Schedule timeout, unless a failed registration has already ended the session
            if (listening.get()) {
                scheduleTimeout(callback);
            }

            Logger.info("GpsStatusManager", "gps listening started");
        } catch (Exception e) {
            // An exception here reports a failure through reportError, which also ends the session
            // and clears the listening flag.
            reportError(callback, e);
        }
    }

    /**
     * Starts a fresh interval window; a lastAttemptTime of 0 makes the first satellite event
     * perform a fresh read, since the current time minus 0 exceeds the 2-second gap.
     */
    private void startSession(ConfigStore config) {
        configRef.set(config);
        sessionStart.set(System.currentTimeMillis());
        lastAttemptTime.set(0);
        attemptCount.set(0);
        lastLocation.set(null);
    }

    private void registerListener(LocationCallback callback) {
        // GnssStatus.Callback exists from API 24; older devices use GpsStatus.Listener.
        if (supportsGnss()) {
            registerGnssCallback(callback);
        } else {
            registerGpsListener(callback);
        }
    }

    private boolean supportsGnss() {
        return Build.VERSION.SDK_INT >= 24;
    }

    private void registerGnssCallback(LocationCallback callback) {
        // Every satellite status update calls performLocate; the other callbacks only log.
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                Logger.info("GpsStatusManager", "gnss started");
            }

            @Override
            public void onStopped() {
                Logger.info("GpsStatusManager", "gnss stopped");
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                Logger.info("GpsStatusManager", "gnss first fix:" + ttffMillis);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                performLocate(callback);
            }
        };

        // Passing the shared handler makes these callbacks run on the locator's background thread.
        boolean registered = getLocationManager().registerGnssStatusCallback(gnssCallback, handler);
        if (!registered) {
            // stopListening clears the flag, so startListening schedules no timeout.
            callback.onFailure("Failed to register GNSS callback");
            stopListening();
        } else {
            Logger.info("GpsStatusManager", "gnss callback registered");
        }
    }
    private void registerGpsListener(LocationCallback callback) {
        // Only satellite-status events call performLocate; other GPS events are ignored.
        gpsListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                    performLocate(callback);
                }
            }
        };

        try {
            // If registration throws, the session is stopped here, which clears the listening flag
            // so startListening skips the timeout.
            getLocationManager().addGpsStatusListener(gpsListener);
            Logger.info("GpsStatusManager", "gps listener registered");
        } catch (Exception e) {
            callback.onFailure("Failed to register GPS listener: " + e.getMessage());
            stopListening();
        }
    }

    private void scheduleTimeout(final LocationCallback callback) {
        Handler timeoutHandler = getHandler();
        if (timeoutHandler == null) {
            callback.onFailure("Internal error");
            return;
        }

        // The timeout acts only if the session is still open; stopListening also removes this
        // pending runnable from the handler.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listening.get()) {
                    deliverFallbackLocation(callback);
                    stopListening();
                }
            }
        }, TIMEOUT_MS);
    }

    /**
     * removeCallbacksAndMessages(null) clears everything queued on the shared handler, including
     * the pending timeout and any posted requestLocation work that has not run yet.
     */
    final void stopListening() {
        try {
            Handler stopHandler = getHandler();
            if (stopHandler != null) {
                stopHandler.removeCallbacksAndMessages(null);
            }

            // Because of the else-if, at most one registration is removed per call, checking the
            // GNSS callback first on API 24 and later.
            if (supportsGnss() && gnssCallback != null) {
                getLocationManager().unregisterGnssStatusCallback(gnssCallback);
                gnssCallback = null;
            } else if (gpsListener != null) {
                getLocationManager().removeGpsStatusListener(gpsListener);
                gpsListener = null;
            }
        } catch (Exception e) {
            Logger.error("GpsStatusManager", "stop gps err:" + e.getMessage());
        } finally {
            // Cleared in finally, so a failed unregister still lets a new session start.
            listening.set(false);
        }
    }

    private void performLocate(final LocationCallback callback) {
        try {
            // Runs on each satellite event: enforces the attempt cap first, then tries to locate;
            // any exception reports a failure and ends the session.
            if (isMaxAttemptsReached(callback)) {
                Logger.info("GpsStatusManager", "session terminated - max attempts");
                return;
            }

            attemptLocate(callback);
        } catch (Exception e) {
            reportFailure(callback, e);
        }
    }

    private boolean isMaxAttemptsReached(final LocationCallback callback) {
        if (attemptCount.get() >= MAX_ATTEMPTS) {
            handleMaxAttempts(callback);
            stopListening();
            return true;
        }
        return false;
    }

    private void attemptLocate(final LocationCallback callback) {
        long currentTime = System.currentTimeMillis();
        ConfigStore config = configRef.get();
        long updateInterval = config.getLong("gps_update_interval");

        Logger.info("GpsStatusManager", "attempt location update");

        // Example: with gps_update_interval 60000, an event 61000 ms after sessionStart opens a
        // new window and resets the count, so three more fresh reads are allowed.
        if (currentTime - sessionStart.get() > updateInterval) {
            sessionStart.set(currentTime);
            attemptCount.set(0);
            Logger.info("GpsStatusManager", "gps interval reset");
        }

        // Example: with lastAttemptTime 10000, an event at 11500 gives 1500 < 2000 and uses the
        // cached location, while an event at 12000 performs a fresh read.
        if (currentTime - lastAttemptTime.get() >= LOCATION_UPDATE_DELAY) {
            fetchFreshLocation(config, callback);
        } else {
            useCachedLocation(callback);
        }
    }

    private void handleMaxAttempts(final LocationCallback callback) {
        // Succeeds with the session's delivered fix when there is one, otherwise reports failure;
        // the caller then stops the session.
        if (isValidLocation(lastLocation.get())) {
            Logger.info("GpsStatusManager", "use cached location after max attempts");
            callback.onSuccess(formatLocation(lastLocation.get()));
        } else {
            callback.onFailure("Max attempts reached without valid location");
        }
    }

    private void fetchFreshLocation(ConfigStore config, final LocationCallback callback) {
        // The attempt is counted before reading, so invalid reads and reads rejected by the
        // distance check each use up one of the MAX_ATTEMPTS.
        attemptCount.incrementAndGet();
        lastAttemptTime.set(System.currentTimeMillis());
        Logger.info("GpsStatusManager", "attempt location, count:" + attemptCount.get());

        Location loc = getGpsLocation();
        if (isValidLocation(loc)) {
            Location last = lastLocation.get();
            // The configured long distance becomes a float in metres to compare with
            // Location.distanceTo.
            float minDistance = config.getLong("gps_update_distance");

            // With no earlier fix in this session the first valid read is always delivered;
            // otherwise the new fix must be at least minDistance away.
            if (last == null || loc.distanceTo(last) >= minDistance) {
                storeAndDeliver(loc, callback);
            } else {
                Logger.info("GpsStatusManager", "location not updated - distance threshold not met");
            }
        } else {
            Logger.error("GpsStatusManager", "invalid gps location");
        }
    }

    private void useCachedLocation(final LocationCallback callback) {
        Location cached = lastLocation.get();
        if (isValidLocation(cached)) {
            // The remaining time is only logged, in whole seconds; for example, an interval of
            // 60000 ms with 1500 ms since the last read logs 58.
            long remaining = getRemainingInterval() / 1000;
            Logger.info("GpsStatusManager", "use cached location, remaining:" + remaining + "s");
            callback.onSuccess(formatLocation(cached));
            stopListening();
        } else {
            Logger.error("GpsStatusManager", "no valid cached location");
        }
    }

    private long getRemainingInterval() {
        ConfigStore config = configRef.get();
        // Interval minus the milliseconds elapsed since the last fresh read, or 0 without a
        // session config; the result turns negative once the interval has passed.
        return config != null ? config.getLong("gps_update_interval") -
                Math.abs(System.currentTimeMillis() - lastAttemptTime.get()) : 0;
    }

    private void storeAndDeliver(Location loc, final LocationCallback callback) {
        // A copy of the fix is cached, so later changes to the caller's Location object leave the
        // stored fix unchanged.
        lastLocation.set(new Location(loc));
        callback.onSuccess(formatLocation(loc));
        stopListening();
    }

    private boolean isValidLocation(Location location) {
        // A latitude or longitude of exactly 0 counts as no fix, so points on the equator or prime
        // meridian are rejected too.
        return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
    }

    /**
     * Both report helpers end the session; they differ only in log level and log text.
     */
    private void reportFailure(final LocationCallback callback, Exception e) {
        Logger.error("GpsStatusManager", "location err:" + e.getMessage());
        callback.onFailure("Error: " + e.getMessage());
        stopListening();
    }

    private void reportError(final LocationCallback callback, Exception e) {
        String error = "Error: " + e.getMessage();
        Logger.warn("GpsStatusManager", "generic err:" + e.getMessage());
        callback.onFailure(error);
        stopListening();
    }

    /**
     * Called from the timeout: prefers the session's cached fix, then the network provider's last
     * known fix; if neither passes isValidLocation, the callback gets a failure.
     */
    final void deliverFallbackLocation(final LocationCallback callback) {
        Location fallback;

        // Try the cached location first
        if (isValidLocation(lastLocation.get())) {
            fallback = lastLocation.get();
            Logger.info("GpsStatusManager", "use cached location on timeout");
        }
        // Fall back to coarse location
        else {
            fallback = getCoarseLocation();
            Logger.info("GpsStatusManager", "use coarse location");

            if (!isValidLocation(fallback)) {
                callback.onFailure("No valid location available");
                return;
            }
        }
        callback.onSuccess(formatLocation(fallback));
    }

    private String formatLocation(Location location) {
        if (location == null) return null;

        // Fields are joined by '|' in this order: current wall-clock milliseconds (not the fix
        // time), provider, longitude, latitude, altitude, bearing, accuracy, with %f giving six
        // decimal places.
        return String.format(
                "%d|%s|%f|%f|%f|%f|%f",
                System.currentTimeMillis(),
                location.getProvider(),
                location.getLongitude(),
                location.getLatitude(),
                location.getAltitude(),
                location.getBearing(),
                location.getAccuracy()
        );
    }

    private Handler getHandler() {
        // Returns null once the thread has ended, because a dead thread's looper can no longer run
        // posted work; callers treat null as an internal error.
        if (!handlerThread.isAlive()) {
            Logger.warn("GpsStatusManager", "handler thread not alive");
            return null;
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    private void logLocation(String provider, Location location) {
        // Logs the fix's own timestamp, unlike formatLocation, which stamps the current time.
        Logger.info("GpsStatusManager", String.format(
                "%s location - lat: %f, lon: %f, acc: %f, time: %d",
                provider,
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getTime()
        ));
    }

}
