/*
 * Acts as both the Flutter engine and the Dart side for CosServiceBridge under Robolectric. One
 * logging BinaryMessenger carries both directions: call sends a Dart message and waits for its
 * reply, and dartAnswers installs Dart's handlers for the channels the plugin calls. The run
 * attaches the plugin, sets logger options and applies a service config. It then asks for signed
 * URLs with no credentials, given credentials and fetched credentials, triggers a key request and
 * SDK callbacks, removes the service and finally detaches. Replies from worker threads are awaited
 * by idling the main looper.
 */
package app.bridge;

import static app.bridge.ChannelNames.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.channel2.CosLogForwarder;
import app.channel2.TransferStateForwarder;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.qcloud.core.logger.LogEntity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Flutter engine and Dart for the plugin: attaches CosServiceBridge to a messenger, sends what
 * Dart would send, answers what the plugin asks Dart, and prints every message and reply on the channels.
 * Run: mvn -q test -Dtest=CosPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class CosPluginExample {
    /**
     * Channels on which the plugin calls Dart; the set serves only to label the direction of each
     * printed message.
     */
    private static final Set<String> TO_DART = Set.of(FETCH_CREDENTIALS, FETCH_SCOPED_CREDENTIALS, REQUEST_FOR_KEY, ON_PROGRESS, ON_STATE_CHANGED, ON_LOG);

    /** The engine's messenger, printing each message and reply it carries. */
    private final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            // Strips PREFIX so that printed lines show the short channel name.
            String name = channel.substring(PREFIX.length());
            String from = TO_DART.contains(channel) ? "plugin -> Dart  " : "Dart -> plugin  ";
            System.out.println(from + name + " " + show(decode(message)));
            // The callback is wrapped so each reply is printed before being passed on; a send
            // without a callback is only printed.
            super.send(channel, message, reply -> {
                System.out.println("   reply to " + name + ": " + show(decode(reply)));
                if (callback != null) {
                    callback.reply(reply);
                }
            });
        }
    };

    private static Object decode(ByteBuffer buffer) {
        // duplicate() gives the decoder its own position, so the buffer the receiver reads is left
        // untouched; a null buffer prints as null.
        return buffer == null ? null : MessageCodec.INSTANCE.decodeMessage(buffer.duplicate());
    }

    /** Prints the plugin's message types by their fields. */
    private static String show(Object value) {
        if (value instanceof ConfigMessage) {
            return "Config" + ((ConfigMessage) value).toList();
        } else if (value instanceof ScopeMessage) {
            return "Scope" + ((ScopeMessage) value).toList();
        } else if (value instanceof CredentialResult) {
            return "Credentials" + ((CredentialResult) value).toList();
        } else if (value instanceof byte[]) {
            return Arrays.toString((byte[]) value);
        } else if (value instanceof List) {
            // Shows list elements one by one through show, so message objects nested in a reply
            // print by their fields.
            List<String> parts = new ArrayList<>();
            for (Object element : (List<?>) value) {
                parts.add(show(element));
            }
            return parts.toString();
        }
        return String.valueOf(value);
    }

    /** Dart calls the plugin on channel and waits for the reply (some come later, from a worker thread). */
    private Object call(String channel, Object... args) throws Exception {
        // Written out in full because java8.util.concurrent.CompletableFuture is also used in this
        // file.
        java.util.concurrent.CompletableFuture<Object> reply = new java.util.concurrent.CompletableFuture<>();
        // The arguments go as one list, the shape the plugin's handlers unwrap.
        new BasicMessageChannel<>(messenger, channel, MessageCodec.INSTANCE).send(Arrays.asList(args), reply::complete);
        return runMainLooperUntil(reply);
    }

    /** Dart's handler for a call the plugin makes. */
    private void dartAnswers(String channel, Function<Object, Object> answer) {
        new BasicMessageChannel<>(messenger, channel, MessageCodec.INSTANCE).setMessageHandler((message, reply) -> reply.reply(answer.apply(message)));
    }

    private static <T> T runMainLooperUntil(Future<T> result) throws Exception {
        // Replies are posted on the main looper or come from worker threads, so the loop keeps
        // idling it until the future completes.
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        return result.get();
    }

    @Test
    public void run() throws Exception {
        System.out.println("== engine attaches the plugin");
        CosServiceBridge bridge = new CosServiceBridge();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        bridge.onAttachedToEngine(binding);
        dartAnswers(ON_PROGRESS, message -> Collections.emptyList());
        dartAnswers(ON_STATE_CHANGED, message -> Collections.emptyList());
        dartAnswers(ON_LOG, message -> Collections.emptyList());
        // Answers a key request with a one-element list that holds the two strings.
        dartAnswers(REQUEST_FOR_KEY, message -> Arrays.asList(Arrays.asList("tag-a", "tag-b")));

        System.out.println("== logger levels (Dart index 0..4) and settings");
        call(SET_MIN_LEVEL, 1);
        call(SET_CONSOLE_MIN_LEVEL, 2);
        call(SET_FILE_MIN_LEVEL, 3);
        // The cast passes a one-element array holding null rather than a null varargs array.
        call(SET_MIN_LEVEL, (Object) null);
        call(RESET_LOGGER);
        call(SET_DEVICE_MODEL, "Pixel 8");
        call(SET_APP_VERSION, "1.0.0");
        call(SET_EXTRAS, Collections.singletonMap("user", "demo"));
        call(SET_LOG_FILE_ENCRYPTION_KEY, "0123456789abcdef".getBytes(), "fedcba9876543210".getBytes());
        call(GET_LOG_ROOT_DIR);
        call(SET_CLOSE_BEACON, true);

        System.out.println("== a service");
        // The first element of the reply list is the key that applyConfig registered the new
        // service under.
        String key = (String) ((List<?>) call(APPLY_CONFIG, new ConfigMessage("ap-guangzhou", false))).get(0);
        String bucket = "examplebucket-1250000000";
        System.out.println("== object URL without credentials: the plugin signs anyway, asking Dart, which has no credentials channel yet");
        // Arguments follow getObjectUrl's order (key, bucket, region, path, query, credentials);
        // null credentials leave signing to the service's provider.
        call(GET_OBJECT_URL, key, bucket, null, "photos/cat.jpg", null, null);
        System.out.println("== object URL signed with credentials Dart gives");
        call(GET_OBJECT_URL, key, bucket, "ap-shanghai", "photos/cat.jpg", "versionId=2",
                new CredentialResult("AKIDgiven", "given-secret", "given-token", 1700000000L, 4000000000L));
        System.out.println("== object URL signed with credentials Dart supplies when the plugin asks");
        dartAnswers(FETCH_CREDENTIALS, message -> Collections.singletonList(
                new CredentialResult("AKIDdart", "dart-secret", "dart-token", null, 4000000000L)));
        call(GET_OBJECT_URL, key, bucket, null, "photos/cat.jpg", null, null);

        System.out.println("== the plugin asks Dart for the strings under a key");
        // requestForKey takes the java8.util future type, not the java.util one.
        java8.util.concurrent.CompletableFuture<Object> strings = new java8.util.concurrent.CompletableFuture<>();
        new Handler(Looper.getMainLooper()).post(new DeferredCallRunnable(bridge, "upload-tags", strings, 0));
        System.out.println("   future completed with " + runMainLooperUntil(strings));

        System.out.println("== the SDK reports progress, a state change and a log entry");
        new ProgressForwarder(bridge, 1L, "photos/cat.jpg").onProgress(512, 1024);
        new TransferStateForwarder(bridge, 1L, "photos/cat.jpg").onStateChanged(TransferState.COMPLETED);
        new CosLogForwarder(bridge, 0, 5L).onLog(new LogEntity(1700000000000L, 2, "Upload", "cat.jpg uploaded"));
        // The bridge's SDK-thread steps post to the main handler, so this idle delivers what the
        // forwarders queued.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== remove the service, then ask for its URL again");
        call(REMOVE_SERVICE, key);
        // With the key removed, getObjectUrl's worker finds no service and hands an
        // IllegalArgumentException to the callback.
        call(GET_OBJECT_URL, key, bucket, null, "photos/cat.jpg", null, null);

        System.out.println("== engine detaches the plugin");
        bridge.onDetachedFromEngine(binding);
        // Detaching set the handler of every registered channel to null, so this call reaches no
        // plugin handler.
        call(SET_MIN_LEVEL, 1);
    }
}
