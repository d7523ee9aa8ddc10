/*
 * Checks objects that deliver events to a Host through util.ActionConsumer.accept, and the
 * dispatch paths built on them. A dynamic proxy acts as the Host and writes every method call into
 * the shared calls list, with arguments appended when present. This lets each test compare the
 * exact order of host calls. Several consumers pick their host method from a code passed to their
 * constructor, so they are built more than once with different codes. The file also covers
 * CallbackPair routing through EventDispatcher, RunnableTask draining the dispatcher's pending
 * queue, and KindedTask.run handing its item to a Worker.
 */
package app.channel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Event consumers through their Host, KindedTask.run. */
@RunWith(RobolectricTestRunner.class)
public class EventConsumersTest {
  /**
   * One engine is shared so that it can appear inside expected strings wherever a consumer
   * forwards it as an argument, as with onOffset.
   */
  private final Engine engine = new Engine();
  /**
   * Shared by every proxy from recordingHost, so calls from several hosts interleave in the order
   * they actually happen.
   */
  private final List<String> calls = new ArrayList<>();

  /** A Host that records "name" or "name(args)" for each call it gets. */
  private Host recordingHost(String prefix) {
    // Returning null for every call fits the void callbacks used in these tests.
    return (Host) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] {Host.class},
        (proxy, method, args) -> {
          // A no-argument call records just the name, for example "onClose"; a call with arguments
          // appends List.toString of them, for example "onOffset[<engine>, 3, 99]".
          calls.add(prefix + method.getName() + (args == null ? "" : Arrays.asList(args)));
          return null;
        });
  }

  /**
   * Clears the log, hands a fresh unprefixed host to the consumer, and returns a copy so that
   * later clears do not change the result.
   */
  private List<String> deliver(util.ActionConsumer consumer) {
    calls.clear();
    consumer.accept(recordingHost(""));
    return new ArrayList<>(calls);
  }

  private static List<String> list(String... names) {
    return Arrays.asList(names);
  }

  @Test
  public void eachConsumerCallsItsHostMethods() {
    source.LoadData data = new source.LoadData();
    player.Snapshot snapshot = new player.Snapshot();
    model.Payload payload = new model.Payload(5);
    source.LoadEvent event = new source.LoadEvent();

    // Most consumers make one call. ClipboardFormat, PayloadAction with code 1, ResetConsumer and
    // TextBuilder make two, in a fixed order. Arguments show up only where a consumer forwards
    // them.
    assertEquals(list("onLevelChanged"), deliver(new BrightnessMode(engine, 0.5f)));
    assertEquals(list("onListenerEvent"), deliver(new CallbackPair(null, null)));
    assertEquals(list("onLoadError[" + data + "]"),
        deliver(new CallbackTask(engine, event, data, new IOException(), true)));
    assertEquals(list("onSecondaryDecoderInitialized", "onSecondaryDecoderReady"),
        deliver(new ClipboardFormat(engine, "c", 1, 2)));
    assertEquals(list("onClose"), deliver(new CloseTask(engine, 1)));
    // CosLogForwarder picks its method from the second argument: 0 gives onRequest, 1 gives
    // onSnapshot with the snapshot, and 7 gives onReset.
    assertEquals(list("onRequest"), deliver(new CosLogForwarder(null, 0, null)));
    assertEquals(list("onSnapshot[" + snapshot + "]"), deliver(new CosLogForwarder(null, 1, snapshot)));
    assertEquals(list("onReset"), deliver(new CosLogForwarder(null, 7, null)));
    assertEquals(list("onFlagChanged"), deliver(new DeviceOrientation(1, engine, true)));
    // DispatchAction maps code 0 to onSourceEvent and code 3 to onSourceError.
    assertEquals(list("onSourceEvent"), deliver(new DispatchAction(engine, "v", 0)));
    assertEquals(list("onSourceError"), deliver(new DispatchAction(engine, "v", 3)));
    assertEquals(list("onFramesDropped"), deliver(new FieldExtractor(1, 2L, engine)));
    assertEquals(list("onFlagChanged"), deliver(new FlagTask(1, engine, false)));
    assertEquals(list("onFormatChanged"),
        deliver(new IpStackMode(engine, new model.FormatInfo(), new player.EvaluationInfo())));
    assertEquals(list("onKindEvent"), deliver(new KindDispatcher(1, null)));
    // KindedTask maps code 0 to primary, 1 to secondary and 2 to tertiary; code 9 also lands on
    // onTertiaryEvent.
    assertEquals(list("onPrimaryEvent"), deliver(new KindedTask(null, 0, null)));
    assertEquals(list("onSecondaryEvent"), deliver(new KindedTask(null, 1, null)));
    assertEquals(list("onTertiaryEvent"), deliver(new KindedTask(null, 2, null)));
    assertEquals(list("onTertiaryEvent"), deliver(new KindedTask(null, 9, null)));
    // OffsetTask forwards the engine, its int and its first long; its last long (0L) does not
    // appear in the call.
    assertEquals(list("onOffset[" + engine + ", 3, 99]"), deliver(new OffsetTask(engine, 3, 99L, 0L)));
    // With code 0, PayloadAction does not touch the payload, so null is accepted; code 1 passes
    // the payload and then calls onPayloadApplied.
    assertEquals(list("onRenderedFirstFrame"), deliver(new PayloadAction(engine, null, 0)));
    assertEquals(list("onPayloadChanged[" + payload + "]", "onPayloadApplied"),
        deliver(new PayloadAction(engine, payload, 1)));
    assertEquals(list("onProviderEvent"), deliver(new ProviderFactory(null, null)));
    assertEquals(list("onDecoderInitialized", "onDecoderReady"), deliver(new ResetConsumer(engine, "d", 1, 2)));
    assertEquals(list("onLoadEvent"), deliver(new SimpleTask(engine, event, data)));
    assertEquals(list("onStateUpdated"), deliver(new StateMapper(engine, new model.StateSnapshot(), 1)));
    assertEquals(list("onModeChanged"), deliver(new SystemUiMode(engine, 1)));
    assertEquals(list("onMetricsReported"), deliver(new TagWriter(engine, 1, 2L, 3L)));
    assertEquals(list("onEnabledChanged", "onEnabledUpdated"), deliver(new TextBuilder(engine, true)));
    assertEquals(list("onStateChanged"), deliver(new TextInputType(engine, 1)));
    assertEquals(list("onSelectionEvent"), deliver(new TrackBuilder(null, null)));
    assertEquals(list("onTransferEvent"), deliver(new TransferStateForwarder(null, null, null)));
    assertEquals(list("onValueReported"), deliver(new ValueHolder(engine, "v", 1L)));
  }

  @Test
  public void callbackPairDeliversItsSourceEventThroughTheDispatcher() {
    // The EventSource wraps an OffsetTask. acceptWith sends that event to the given host through
    // the dispatcher, so the host sees the OffsetTask's own call with 2 and 40.
    CallbackPair pair = new CallbackPair(new EventDispatcher(),
        new model.EventSource(new OffsetTask(engine, 2, 40L, 0L)));
    pair.acceptWith(recordingHost(""), new model.EventFlags());
    assertEquals(list("onOffset[" + engine + ", 2, 40]"), calls);
  }

  @Test
  public void runnableTaskKindZeroDeliversPendingEventsToEveryHostOnce() {
    // RunnableTask with code 0 gives each pending event to every host in registration order. All
    // hosts get the first event before any host gets the second, and the pending list is emptied,
    // so a second run makes no calls.
    EventDispatcher dispatcher = new EventDispatcher();
    // The prefixes tell the two hosts apart in the shared calls list.
    dispatcher.hosts.add(recordingHost("a."));
    dispatcher.hosts.add(recordingHost("b."));
    dispatcher.pending.add(new CloseTask(engine, 0));
    dispatcher.pending.add(new TextBuilder(engine, false));
    RunnableTask task = new RunnableTask(0, dispatcher);

    task.run();
    assertEquals(list("a.onClose", "b.onClose", "a.onEnabledChanged", "a.onEnabledUpdated",
        "b.onEnabledChanged", "b.onEnabledUpdated"), calls);
    assertEquals(0, dispatcher.pending.size());
    calls.clear();
    task.run();
    assertEquals(list(), calls);
  }

  @Test
  public void kindedTaskRunHandsItsItemAndTheResultToTheWorker() {
    work.WorkItem item = new work.WorkItem();
    work.WorkResult result = new work.WorkResult();
    List<Object> seen = new ArrayList<>();
    // The worker records what it receives; assertSame then checks that the same objects arrive,
    // not merely equal ones.
    work.Worker worker = (i, r) -> seen.addAll(Arrays.asList(i, r));
    new KindedTask(worker, 0, item).run(result);
    assertEquals(2, seen.size());
    assertSame(item, seen.get(0));
    assertSame(result, seen.get(1));
  }
}
