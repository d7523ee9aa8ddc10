/*
 * Serves as the Robolectric base for the channel tests. Before each test it attaches the bridge to
 * a fresh messenger, as the engine would, and it detaches the bridge afterwards. Tests reach the
 * plugin through send() and call() and answer for Dart with dart(). await() keeps running the main
 * looper while waiting, since replies and outgoing calls are posted there.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the Flutter engine (attaches the plugin to a messenger) and Dart (sends and answers on channels). */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHarness {
    /**
     * The messenger is shared by the bridge and the test-side channels, so messages sent here
     * reach the handlers the bridge registered, and the other way round.
     */
    final BinaryMessenger messenger = new BinaryMessenger();
    final CosServiceBridge bridge = new CosServiceBridge();
    FlutterPlugin.FlutterPluginBinding binding;

    @Before
    public void attach() {
        binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        bridge.onAttachedToEngine(binding);
    }

    @After
    public void detach() {
        bridge.onDetachedFromEngine(binding);
    }

    static List<Object> list(Object... values) {
        return Arrays.asList(values);
    }

    /** Sends message on channel encoded as Dart would and returns the decoded reply. */
    Object send(String channel, Object message) throws Exception {
        CompletableFuture<Object> reply = new CompletableFuture<>();
        // reply::complete finishes the future with the decoded reply, which is null when no
        // handler answered.
        new BasicMessageChannel<>(messenger, channel, MessageCodec.INSTANCE).send(message, reply::complete);
        return await(reply);
    }

    Object call(String channel, Object... args) throws Exception {
        // Wraps the arguments in a list, the shape the handlers read their arguments from.
        return send(channel, list(args));
    }

    /** Dart's handler on channel: records each message and answers it. */
    List<List<Object>> dart(String channel, Function<List<Object>, Object> answer) {
        // A CopyOnWriteArrayList can be added to from one thread while another reads it.
        List<List<Object>> received = new CopyOnWriteArrayList<>();
        new BasicMessageChannel<>(messenger, channel, MessageCodec.INSTANCE).setMessageHandler((message, reply) -> {
            received.add((List<Object>) message);
            reply.reply(answer.apply((List<Object>) message));
        });
        return received;
    }

    /** Waits for f while the test thread runs the main looper. */
    static <T> T await(Future<T> f) throws Exception {
        // Gives up after 20 seconds. Each pass idles the looper, so tasks posted while waiting
        // still run, then sleeps 2 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (!f.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no result in time");
            }
            Thread.sleep(2);
        }
        // A final idle runs anything posted as the future completed, before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return f.get();
    }

    /** Runs c on a worker thread (as the SDK would) while the main looper runs; rethrows its exception. */
    static <T> T offMain(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        new Thread(task).start();
        try {
            return await(task);
        } catch (ExecutionException e) {
            // Unwraps the cause, so a test sees the callable's own exception or error type.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw (Error) e.getCause();
        }
    }

    /**
     * An error reply is [code, message, details]. The code must match exactly, while the message
     * only has to contain messagePart.
     */
    static void assertError(Object reply, String code, String messagePart) {
        List<?> error = (List<?>) reply;
        assertEquals(reply.toString(), 3, error.size());
        assertEquals(code, error.get(0));
        assertTrue(reply.toString(), ((String) error.get(1)).contains(messagePart));
    }
}
