/*
 * Checks the calls the plugin makes toward Dart: a key request answered through a future, and
 * progress, transfer-state and log events forwarded as messages. Each test installs a recording
 * Dart handler with dart(), triggers the plugin side, and then idles the main looper. The idle is
 * needed because the sends are posted to that looper rather than made on the calling thread. What
 * Dart received is checked as a list of argument lists, in arrival order.
 */
package app.bridge;

import static app.bridge.ChannelNames.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.channel.FlutterError;
import app.channel2.CosLogForwarder;
import app.channel2.TransferStateForwarder;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.qcloud.core.logger.LogEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import java8.util.concurrent.CompletableFuture;

import org.junit.Test;

/** Calls the plugin makes to Dart, received by a Dart handler on the named channel. */
public class DartCallsTest extends PluginHarness {
    /**
     * Posts a kind-0 DeferredCallRunnable and runs the main looper, so the request is sent from
     * the main thread. The caller then waits on the future, which Dart's reply completes.
     */
    private CompletableFuture<Object> requestOnMainLooper(String key) {
        CompletableFuture<Object> future = new CompletableFuture<>();
        new Handler(Looper.getMainLooper()).post(new DeferredCallRunnable(bridge, key, future, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return future;
    }

    @Test
    public void requestForKeyCompletesWithDartsStrings() throws Exception {
        List<List<Object>> asked = dart(REQUEST_FOR_KEY, m -> list(list("a", "b")));
        assertEquals(list("a", "b"), requestOnMainLooper("k").get(1, TimeUnit.SECONDS));
        assertEquals(list(list("k")), asked);
    }

    @Test
    public void requestForKeyFailsOnNullOrError() throws Exception {
        // Cases: [null] gives null-error, and a three-element list is Dart's own error with its
        // code. A null first entry removes the Dart handler instead, so the send fails as
        // channel-error.
        Object[][] cases = {{list((Object) null), "null-error"}, {list("bad-key", "unknown", null), "bad-key"}, {null, "channel-error"}};
        for (Object[] c : cases) {
            if (c[0] == null) {
                messenger.setMessageHandler(REQUEST_FOR_KEY, null);
            } else {
                dart(REQUEST_FOR_KEY, m -> c[0]);
            }
            CompletableFuture<Object> future = requestOnMainLooper("k");
            ExecutionException e = assertThrows(ExecutionException.class, () -> future.get(1, TimeUnit.SECONDS));
            // The FlutterError arrives as the cause of the ExecutionException thrown by get.
            assertEquals(c[1], ((FlutterError) e.getCause()).getCode());
        }
    }

    @Test
    public void forwardsProgress() {
        List<List<Object>> got = dart(ON_PROGRESS, m -> list());
        new ProgressForwarder(bridge, 7L, "dir/a.txt").onProgress(10, 100);
        assertTrue("sent from the main thread", got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // onProgress(10, 100) arrives as [7L, "dir/a.txt", 10L, 100L], with both counts as longs.
        assertEquals(list(list(7L, "dir/a.txt", 10L, 100L)), got);
    }

    @Test
    public void forwardsTransferState() {
        List<List<Object>> got = dart(ON_STATE_CHANGED, m -> list());
        new TransferStateForwarder(bridge, 7L, "dir/a.txt").onStateChanged(TransferState.COMPLETED);
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The transfer state crosses as its enum name.
        assertEquals(list(list(7L, "dir/a.txt", "COMPLETED")), got);
    }

    @Test
    public void forwardsLogEntries() {
        List<List<Object>> got = dart(ON_LOG, m -> list());
        new CosLogForwarder(bridge, 0, 9L).onLog(new LogEntity(123L, 4, "Upload", "done"));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> entry = new HashMap<>();
        entry.put("timestamp", 123L);
        entry.put("level", 4);
        entry.put("tag", "Upload");
        entry.put("message", "done");
        // The entry crosses as a map after the forwarder's 9; its other constructor argument, 0,
        // is not part of the message.
        assertEquals(list(list(9L, entry)), got);
    }

    @Test
    public void forwardingNobodyTakesIsOnlyLogged() { // "channel-error" is logged, not thrown on the main thread
        new ProgressForwarder(bridge, 7L, "a").onProgress(1, 2);
        new TransferStateForwarder(bridge, 7L, "a").onStateChanged(TransferState.FAILED);
        new CosLogForwarder(bridge, 0, 9L).onLog(new LogEntity(1L, 1, "t", "m"));
        // No Dart handler is set on any of these channels, so passing means idling ran each send
        // without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
