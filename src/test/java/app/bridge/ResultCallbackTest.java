/*
 * Checks the asynchronous result callbacks. Each reports a success as one reply holding the value
 * in a one-element list, and a failure as the list ErrorMapper.wrapError builds. Callbacks take a
 * list and a reply sink, and three of the classes also take an integer; both integer values tried
 * give the same reply shape.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The callbacks that reply once, later, with [value] or the wrapped error. */
public class ResultCallbackTest {
    private final List<Object> replies = new ArrayList<>();

    @Test
    public void eachCallbackRepliesOnceWithItsValueByKind() {
        // Every callback sends to the shared replies list, so the order of the calls is the order
        // of the replies.
        new ListResultCallback(new ArrayList<>(), replies::add, 0).success("key");
        new ListResultCallback(new ArrayList<>(), replies::add, 1).success(null);
        new MapResultCallback(new ArrayList<>(), replies::add, 0).success("s");
        new MapResultCallback(new ArrayList<>(), replies::add, 1).success(Collections.singletonMap("a", 1));
        new StringResultCallback(new ArrayList<>(), replies::add).success("url");
        new VoidResultCallback(new ArrayList<>(), replies::add, 0).success("v");
        new VoidResultCallback(new ArrayList<>(), replies::add, 1).success(null);
        // success(null) is sent as [null], not as an empty list.
        assertEquals(Arrays.asList(Arrays.asList("key"), Arrays.asList((Object) null), Arrays.asList("s"),
                Arrays.asList(Collections.singletonMap("a", 1)), Arrays.asList("url"), Arrays.asList("v"),
                Arrays.asList((Object) null)), replies);
    }

    @Test
    public void errorsAreRepliedWrapped() {
        RuntimeException error = new IllegalStateException("boom", new IOException("disk"));
        List<AsyncResultCallback> callbacks = Arrays.asList(new ListResultCallback(new ArrayList<>(), replies::add, 0),
                new ListResultCallback(new ArrayList<>(), replies::add, 1), new MapResultCallback(new ArrayList<>(), replies::add, 0),
                new MapResultCallback(new ArrayList<>(), replies::add, 1), new StringResultCallback(new ArrayList<>(), replies::add),
                new VoidResultCallback(new ArrayList<>(), replies::add, 0), new VoidResultCallback(new ArrayList<>(), replies::add, 1));
        for (AsyncResultCallback callback : callbacks) {
            callback.error(error);
        }
        // The wrapped error is [simple class name, the throwable's toString, its cause's
        // toString], as the IOException cause shows.
        List<Object> wrapped = Arrays.asList("IllegalStateException", "java.lang.IllegalStateException: boom", "java.io.IOException: disk");
        assertEquals(Collections.nCopies(callbacks.size(), wrapped), replies);
        // With no cause, the third entry is null.
        assertEquals(Arrays.asList("AssertionError", "java.lang.AssertionError", null), ErrorMapper.wrapError(new AssertionError()));
    }
}
