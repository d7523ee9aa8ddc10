/*
 * Drives the cn.jiguang.commons library under Robolectric the way a host SDK would, printing each
 * result. It sets the application context and the session Bundle, then points the config URL
 * system property at a local ConfigServerStub and loads config. After that it exercises collection
 * checks, Wi-Fi and GPS readings, stats reporting, command parsing, the cache modes and the
 * scheduler, in that order. Asynchronous steps are waited on by idling loopers through await, and
 * the finally block stops the server and clears the property whatever happens.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import cn.jiguang.commons.cache.CacheManager;
import cn.jiguang.commons.cmd.CmdUtils;
import cn.jiguang.commons.config.ConfigManager;
import cn.jiguang.commons.config.ConfigServerStub;
import cn.jiguang.commons.control.DataCollectionController;
import cn.jiguang.commons.control.DataManager;
import cn.jiguang.commons.control.SdkStateManager;
import cn.jiguang.commons.gps.GpsLocator;
import cn.jiguang.commons.gps.LocationCallback;
import cn.jiguang.commons.model.ConfigData;
import cn.jiguang.commons.model.ConfigStore;
import cn.jiguang.commons.model.DataConfig;
import cn.jiguang.commons.scheduler.DataCollectionScheduler;
import cn.jiguang.commons.stats.Stats;
import cn.jiguang.commons.stats.StatsCache;
import cn.jiguang.commons.threadpool.PoolType;
import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.util.AppContext;
import cn.jiguang.commons.wifi.WifiScanner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Plays the push SDK for cn.jiguang.commons: hands over the Context and the session, points the
 * config request at the config-server stand-in, drives each part and prints what comes back.
 * Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Robolectric's Application, handed to AppContext.init first and then used for the Wi-Fi,
     * location and permission shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void print(String step, Object result) {
        System.out.println(step + " -> " + result);
    }

    /**
     * Builds a DataConfig for the stub to serve; id is the number later passed to
     * shouldCollectData, and the other two values go into the config unchanged.
     */
    private static DataConfig config(int id, int backgroundState, int count) {
        DataConfig c = new DataConfig();
        c.setId(id);
        c.setBackgroundState(backgroundState);
        c.setCollectCount(count);
        return c;
    }

    /**
     * Sends only the isForeground flag through updateConfig, switching the session between
     * foreground and background without resending the other session keys.
     */
    private static void foreground(boolean value) {
        Bundle b = new Bundle();
        b.putBoolean("isForeground", value);
        SdkStateManager.getInstance().updateConfig(b);
    }

    /**
     * type is the key whose Stats counts are printed beside the decision; the second argument of
     * shouldCollectData is false in every call here.
     */
    private static void check(int id, String type) {
        boolean ok = DataCollectionController.getInstance().shouldCollectData(id, false);
        print("shouldCollectData(" + id + ")", ok + ", event codes so far " + Stats.counts(type));
    }

    /** Idles the main looper and the GPS thread's until the condition holds (10 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before every round, so an already-true condition returns at
        // once, and running out of rounds returns without any error.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper l : ShadowLooper.getAllLoopers()) {
                // Besides the main looper, only the looper whose thread carries this exact name is
                // idled; other background loopers are left alone.
                if ("jg_c_v2".equals(l.getThread().getName())) shadowOf(l).idle();
            }
            Thread.sleep(10);
        }
    }

    private static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.level = level;
        return r;
    }

    /**
     * Makes one GpsLocator request and turns whichever callback fires into a string; if neither
     * fires before await gives up, "(no answer)" is returned.
     */
    private String locate() throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        GpsLocator.getInstance().requestLocation(new ConfigStore(), new LocationCallback() {
            @Override public void onSuccess(String data) { result.complete("onSuccess " + data); }
            @Override public void onFailure(String error) { result.complete("onFailure " + error); }
        });
        await(result::isDone);
        return result.getNow("(no answer)");
    }

    private static Bundle command(byte[] json, int cut) {
        // Big-endian layout of an 8-byte long 1, a 2-byte JSON length, then the JSON; for the
        // 26-byte JSON below that is 10 + 26 = 36 bytes, and cut 5 keeps 31, so the length field
        // still says 26 while only 21 JSON bytes follow.
        ByteBuffer body = ByteBuffer.allocate(10 + json.length).putLong(1L).putShort((short) json.length).put(json);
        Bundle b = new Bundle();
        b.putByteArray("RESPONSE_BODY", Arrays.copyOf(body.array(), body.capacity() - cut));
        return b;
    }

    @Test
    public void run() throws Exception {
        AppContext.init(app);
        Bundle bundle = new Bundle();
        bundle.putString("appKey", "example-app");
        bundle.putLong("uid", 1001L);
        // serverTime is set 5 000 ms ahead of the local clock.
        bundle.putLong("serverTime", System.currentTimeMillis() + 5_000);
        bundle.putBoolean("isForeground", true);
        bundle.putBoolean("auth", true);
        SdkStateManager state = SdkStateManager.getInstance();
        state.updateConfig(bundle);
        print("session", state.getAppKey() + " uid " + state.getUid() + " serverTime " + state.getServerTime());

        // The config hosts are read once, before the first config request.
        DataConfig stats = config(3101, 0, 0);
        // Only config 3101 gets report interval 0; the other three keep the DataConfig defaults
        // apart from the fields config sets.
        stats.setReportInterval(0);
        ConfigServerStub server = new ConfigServerStub(List.of(stats, config(1100, 0, 0), config(1502, 0, 0),
                config(1104, 1, 1)), "news@reading&com.example.news", 60, 120);
        // The property carries the stub's address to the config request; the finally block clears
        // it again so it does not outlive this run.
        System.setProperty("jcommon.config.url", server.url());
        try {
            CompletableFuture<ConfigData> loaded = new CompletableFuture<>();
            ConfigManager.getInstance().requestConfig(loaded::complete);
            // Waits at most 10 seconds; if no config arrives, get throws TimeoutException and
            // control jumps to finally.
            print("requestConfig from " + server.url(), loaded.get(10, TimeUnit.SECONDS));
            StatsCache.getInstance().updateSwitch();

            // 1100, 1502 and 1104 are among the configs served and 1500 is not; 1502 is checked
            // while the session is in background, and 1104, the only config with background state
            // 1 and collect count 1, is checked twice in a row.
            check(1100, "11");
            check(1500, "6");
            foreground(false);
            check(1502, "7");
            foreground(true);
            check(1104, "18");
            check(1104, "18");

            WifiManager wifi = app.getSystemService(WifiManager.class);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("home");
            shadowOf(info).setBSSID("02:00:00:00:00:01");
            shadowOf(info).setRssi(-48);
            shadowOf(wifi).setConnectionInfo(info);
            // Three scan results, one repeating the connected network's SSID, BSSID and level,
            // passed as a mutable ArrayList copy.
            shadowOf(wifi).setScanResults(new ArrayList<>(List.of(scan("office", "02:00:00:00:00:02", -67),
                    scan("<unknown ssid>", "02:00:00:00:00:03", -90), scan("home", "02:00:00:00:00:01", -48))));
            DataManager data = DataManager.getInstance();
            print("SSID 1608", data.getString(1608));
            print("BSSID 1601", data.getString(1601));
            print("RSSI 1610", data.getInt(1610, false, 0));
            print("scanWifi", WifiScanner.scanWifi(false));

            LocationManager lm = app.getSystemService(LocationManager.class);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            fix.setAccuracy(8f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            // The same last-known fix backs both requests; only the fine-location permission
            // differs between them.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            print("requestLocation (last-known fix)", locate());
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            print("requestLocation (no permission)", locate());

            StatsCache.getInstance().recordStat("example", "7");
            Stats.settle();
            // Clearing the logs right before startReport means the lines printed below come from
            // this report, and await returns as soon as the first ReportSender line appears.
            ShadowLog.clear();
            StatsCache.getInstance().startReport();
            await(() -> !ShadowLog.getLogsForTag("ReportSender").isEmpty());
            ShadowLog.getLogsForTag("ReportSender").forEach(l -> print("startReport, logged", l.msg));

            byte[] json = "{\"cmd\":42,\"args\":{\"id\":7}}".getBytes(StandardCharsets.UTF_8);
            print("parseBundleToJson (good)", CmdUtils.parseBundleToJson(command(json, 0)));
            print("parseBundleToJson (truncated)", CmdUtils.parseBundleToJson(command(json, 5)));

            CacheManager cache = CacheManager.getInstance();
            cache.update(1614, "memory and prefs");
            print("cache mode 0 (memory + prefs)", cache.getMemory(1614) + " / prefs: " + cache.getPersisted(1614));
            // Entry 4100 goes through updateByType with mode 2 and a 60 000 ms value, unlike the
            // plain update calls used for 1614 and 1505.
            cache.updateByType(4100, "file payload", 2, 60_000, System.currentTimeMillis());
            CountDownLatch written = new CountDownLatch(1); // after the write on the one-thread pool
            ThreadPoolManager.getInstance().execute(written::countDown, PoolType.DEVICE_INFO);
            written.await(5, TimeUnit.SECONDS);
            print("cache mode 2 (file + marker)", cache.load(4100));
            cache.update(1505, List.of("scan list"));
            print("cache mode 3 (memory only)", cache.getMemory(1505) + " / prefs: " + cache.getPersisted(1505));

            // Cleared so that await matches only a "config ready" line logged after this start.
            ShadowLog.clear();
            DataCollectionScheduler scheduler = DataCollectionScheduler.getInstance();
            scheduler.start();
            await(() -> ShadowLog.getLogsForTag("DataCollectionScheduler").stream()
                    .anyMatch(l -> l.msg.startsWith("config ready")));
            print("scheduler started, running", scheduler.isRunning());
            ShadowLog.getLogsForTag("DataCollectionScheduler").forEach(l -> print("  logged", l.msg));
            scheduler.stop();
            // Idling the main looper for one simulated second lets work posted by stop run before
            // isRunning is read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print("scheduler stopped, running", scheduler.isRunning());
        } finally {
            // Runs even when a step throws, so the stub is stopped and the property removed in
            // every case.
            server.stop();
            System.clearProperty("jcommon.config.url");
        }
    }
}
