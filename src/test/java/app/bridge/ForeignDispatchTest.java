/*
 * Checks how three dispatchers route an incoming message, by an integer kind, to a method of the
 * API object they were built with. api() builds a reflective proxy for any interface whose result
 * names the interface and method reached. dispatch() feeds one message through a handler and
 * captures its single reply, so each route can be checked as text. Failures come back as a wrapped
 * list whose first entry is the exception's simple class name.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;

import app.channel.*;
import app.channel2.KindDispatcher;

import commandapi.CommandHostApi;

import io.flutter.plugin.common.BasicMessageChannel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Test;

import queryapi.QueryHostApi;
import registry.RegistryApi;
import relay.RelayApi;
import requestapi.RequestHostApi;
import session.SessionApi;

/** The dispatchers route a message by kind to the API object handed in. */
public class ForeignDispatchTest {

    /** An API object of type that answers "Type.method" plus the arguments it got, or throws for ["boom"]. */
    private static Object api(Class<?> type) {
        // The proxy answers every method. Only args[0] is appended, so a method given the message
        // shows it as [m], and one without arguments shows nothing.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // A ["boom"] message makes the API throw, so a test can see how a dispatcher replies
            // to a failure.
            if (args != null && args[0].equals(Arrays.asList("boom"))) {
                throw new IllegalStateException("boom");
            }
            return type.getSimpleName() + "." + method.getName() + (args == null ? "" : args[0]);
        });
    }

    /** message arrives as the codec decodes a list: an ArrayList. */
    private static Object dispatch(BasicMessageChannel.MessageHandler<Object> handler, List<Object> message) {
        List<Object> replies = new ArrayList<>();
        // A fresh ArrayList matches what the codec decodes. A null message is passed through as
        // null for the missing-argument case.
        handler.onMessage(message == null ? null : new ArrayList<>(message), replies::add);
        // Each handler must reply exactly once per message.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    @Test
    public void routesEachKindToItsApi() {
        BiFunction<Integer, Object, BasicMessageChannel.MessageHandler<Object>> callback = CallbackDispatcher::new;
        BiFunction<Integer, Object, BasicMessageChannel.MessageHandler<Object>> service = ServiceDispatcher::new;
        BiFunction<Integer, Object, BasicMessageChannel.MessageHandler<Object>> kinds = KindDispatcher::new;
        // Each row holds a dispatcher factory, a kind, an API interface and the expected text. The
        // same kind selects a different method per dispatcher: kind 3 reaches CommandHostApi.send
        // in CallbackDispatcher but CommandHostApi.apply in ServiceDispatcher.
        Object[][] routes = {
            {callback, 2, QueryHostApi.class, "QueryHostApi.query"},
            {callback, 3, CommandHostApi.class, "CommandHostApi.send[m]"},
            {callback, 4, RequestHostApi.class, "RequestHostApi.request[m]"},
            {callback, 5, PageHostApi.class, "PageHostApi.message[m]"},
            {callback, 6, ViewHostApi.class, "ViewHostApi.call[m]"},
            {service, 2, QueryHostApi.class, "QueryHostApi.lookup"},
            {service, 3, CommandHostApi.class, "CommandHostApi.apply[m]"},
            {service, 4, RequestHostApi.class, "RequestHostApi.followUp[m]"},
            {service, 5, ClientHostApi.class, "ClientHostApi.message[m]"},
            {service, 6, ManagerHostApi.class, "ManagerHostApi.message[m]"},
            {service, 7, ViewHostApi.class, "ViewHostApi.secondaryCall[m]"},
            {kinds, 1, ServiceHandle.class, "ServiceHandle.handle[m]"},
            {kinds, 2, RelayApi.class, "RelayApi.handle"},
            {kinds, 3, SessionApi.class, "SessionApi.handle[m]"},
            {kinds, 4, RegistryApi.class, "RegistryApi.handle[m]"},
            {kinds, 5, InboundApi.class, "InboundApi.handle[m]"},
            {kinds, 6, OutboundApi.class, "OutboundApi.handle[m]"},
            {kinds, 7, StatusApi.class, "StatusApi.handle[m]"},
            {kinds, 8, ConfigApi.class, "ConfigApi.handle[m]"},
            {kinds, 9, ControlApi.class, "ControlApi.handle[m]"},
        };
        for (Object[] r : routes) {
            BasicMessageChannel.MessageHandler<Object> handler =
                    ((BiFunction<Integer, Object, BasicMessageChannel.MessageHandler<Object>>) r[0]).apply((Integer) r[1], api((Class<?>) r[2]));
            // A successful call is replied as a one-element list holding the method's result, for
            // example [CommandHostApi.send[m]].
            assertEquals(r[3].toString(), Arrays.asList(r[3]), dispatch(handler, Arrays.asList("m")));
        }
    }

    @Test
    public void failuresAreRepliedWrapped() {
        assertEquals("IllegalStateException", ((List<?>) dispatch(new ServiceDispatcher(3, api(CommandHostApi.class)), Arrays.asList("boom"))).get(0));
        // A null message list is replied wrapped as AssertionError.
        assertEquals("AssertionError", ((List<?>) dispatch(new CallbackDispatcher(5, api(PageHostApi.class)), null)).get(0));
        // The bridge itself has no ServiceHandle operation.
        assertEquals("UnsupportedOperationException", ((List<?>) dispatch(new KindDispatcher(1, new CosServiceBridge()), Arrays.asList("m"))).get(0));
    }
}
