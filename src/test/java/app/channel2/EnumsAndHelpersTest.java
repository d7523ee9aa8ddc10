/*
 * Checks static helpers in the channel2 classes: name/code tables that map codes 1..N to names and
 * back, IpStackMode's per-code rules, mapper objects that read one value from their input, logging
 * helpers that build a message and write it under a tag, and StringBuilder helpers. Every table
 * check goes through assertTable, which round-trips each code through its name and probes the
 * failure cases at both ends of the range. Logging checks read Robolectric's ShadowLog, and
 * lastLog demands exactly one entry per tag, so every helper call here logs under its own tag.
 */
package app.channel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Log;
import java.util.Collections;
import java.util.List;
import java.util.function.IntFunction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Enum tables, IpStackMode, mappers, logging and message helpers. */
@RunWith(RobolectricTestRunner.class)
public class EnumsAndHelpersTest {
  /**
   * A name-to-code lookup that may throw the checked NoSuchFieldException, which a plain
   * java.util.function interface cannot declare, so method references such as
   * BrightnessMode::valueOf can be passed to assertTable.
   */
  interface Lookup {
    int find(String name) throws NoSuchFieldException;
  }

  /**
   * For a table with codes 1..size, each name maps back to its code, an unknown name throws with
   * the message "No such <kind>: nope", and the name function throws NullPointerException just
   * outside the range. For example, with size 2 for Brightness, nameOf(1) and nameOf(2) round trip
   * while nameOf(0) and nameOf(3) throw.
   */
  private static void assertTable(int size, IntFunction<String> name, Lookup find, String kind)
      throws Exception {
    // Codes start at 1, so 0 is treated as out of range, as are values above size.
    for (int code = 1; code <= size; code++) {
      assertEquals(code, find.find(name.apply(code)));
    }
    NoSuchFieldException e = assertThrows(NoSuchFieldException.class, () -> find.find("nope"));
    assertEquals("No such " + kind + ": nope", e.getMessage());
    assertThrows(NullPointerException.class, () -> name.apply(size + 1));
    assertThrows(NullPointerException.class, () -> name.apply(0));
  }

  @Test
  public void enumTablesMapNamesAndCodesBothWays() throws Exception {
    // Spot checks pin exact code/name pairs, which the round trip alone would not catch; it only
    // proves that each name leads back to its own code.
    assertEquals("Brightness.dark", BrightnessMode.nameOf(2));
    assertEquals(9, TextInputType.findTextInputType("TextInputType.url"));
    assertEquals(3, DeviceOrientation.findDeviceOrientation("DeviceOrientation.landscapeLeft"));
    assertEquals(4, SystemUiMode.findSystemUiMode("SystemUiMode.edgeToEdge"));
    // The kind string in the message need not match the class name: ClipboardFormat reports
    // "ClipboardContentFormat", and its table holds a single code.
    assertTable(2, BrightnessMode::nameOf, BrightnessMode::valueOf, "Brightness");
    assertTable(1, ClipboardFormat::clipboardFormatName, ClipboardFormat::findClipboardFormat,
        "ClipboardContentFormat");
    assertTable(4, DeviceOrientation::deviceOrientationName, DeviceOrientation::findDeviceOrientation,
        "DeviceOrientation");
    assertTable(4, SystemUiMode::systemUiModeName, SystemUiMode::findSystemUiMode, "SystemUiMode");
    assertTable(13, TextInputType::textInputTypeName, TextInputType::findTextInputType,
        "TextInputType");
    // Matching is exact; a null name reaches the message as "null", except for the clipboard table.
    assertThrows(NoSuchFieldException.class, () -> SystemUiMode.findSystemUiMode("systemuimode.edgeToEdge"));
    assertEquals("No such Brightness: null",
        assertThrows(NoSuchFieldException.class, () -> BrightnessMode.valueOf(null)).getMessage());
    assertThrows(NullPointerException.class, () -> ClipboardFormat.findClipboardFormat(null));
  }

  @Test
  public void brightnessCodesFollowOrdinalsOneToFive() {
    // toCode maps ordinals 1..5 to codes 0..4, so toCode(3) gives 2; ordinal 6 is outside the
    // table and throws NullPointerException.
    for (int ordinal = 1; ordinal <= 5; ordinal++) {
      assertEquals(ordinal - 1, BrightnessMode.toCode(ordinal));
    }
    assertThrows(NullPointerException.class, () -> BrightnessMode.toCode(6));
  }

  @Test
  public void ipStackModeRules() {
    // Expectations are indexed by code - 1: code 1 (v4only) allows only v4, code 2 (v6only) allows
    // only v6, and codes 3 and 4 allow both.
    boolean[] v4 = {true, false, true, true};
    boolean[] v6 = {false, true, true, true};
    String[] names = {"v4only", "v6only", "v4v6", "v6v4"};
    for (int code = 1; code <= 4; code++) {
      assertEquals(v4[code - 1], IpStackMode.isV4Allowed(code));
      assertEquals(v6[code - 1], IpStackMode.isV6Allowed(code));
      assertEquals(names[code - 1], IpStackMode.ipStackName(code));
    }
    // Out of range, ipStackName yields the string "null" instead of throwing, while the two allow
    // checks throw NullPointerException for 0 and 5.
    assertEquals("null", IpStackMode.ipStackName(5));
    assertThrows(NullPointerException.class, () -> IpStackMode.isV4Allowed(5));
    assertThrows(NullPointerException.class, () -> IpStackMode.isV6Allowed(0));
  }

  @Test
  public void mappersReadTheirInputsValue() {
    // Each mapper returns one value read from its input; BrightnessMode wraps the float in a
    // one-element list. FieldExtractor casts its input, so a data.Record throws
    // ClassCastException.
    assertEquals("group", new FieldExtractor().apply(new model.TrackGroup("group")));
    assertEquals("key", new StateMapper().apply(
        new source.SourceEntry(new source.SourceDescriptor("key"))));
    assertEquals(7, new TextInputType().apply(new data.Record(7)));
    assertEquals(Collections.singletonList(0.5f), new BrightnessMode().apply(new model.Entry(0.5f)));
    assertThrows(ClassCastException.class, () -> new FieldExtractor().apply(new data.Record(1)));
  }

  /**
   * Returns the only log entry for the tag and fails on zero or several entries, which also
   * catches a helper that logs twice.
   */
  private static ShadowLog.LogItem lastLog(String tag) {
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
    assertEquals(1, logs.size());
    return logs.get(0);
  }

  @Test
  public void loggingHelpersWriteTheirMessageUnderTheTag() {
    // logException appends the exception message to the caller's builder, so the builder is
    // changed as well as logged.
    StringBuilder builder = new StringBuilder("read failed: ");
    SystemUiMode.logException(new Exception("boom"), builder, "T1");
    assertEquals("read failed: boom", builder.toString());
    assertEquals(Log.ERROR, lastLog("T1").type);
    assertEquals("read failed: boom", lastLog("T1").msg);

    StateMapper.logThrowable(new IllegalStateException("bad"), new StringBuilder("s: "), "T2");
    assertEquals(Log.ERROR, lastLog("T2").type);
    assertEquals("s: bad", lastLog("T2").msg);

    // Same shape as the two calls above, but logged at INFO rather than ERROR.
    IpStackMode.logInfo(new Exception("note"), new StringBuilder("i: "), "T3");
    assertEquals(Log.INFO, lastLog("T3").type);
    assertEquals("i: note", lastLog("T3").msg);

    // logError takes a prefix and appends the throwable's toString, which is the class name, a
    // colon and the message: "where " plus "java.lang.IllegalStateException: x".
    BrightnessMode.logError("where ", new IllegalStateException("x"), "T4");
    assertEquals(Log.ERROR, lastLog("T4").type);
    assertEquals("where java.lang.IllegalStateException: x", lastLog("T4").msg);

    TextInputType.logError("at ", new RuntimeException("y"), "T5");
    assertEquals(Log.ERROR, lastLog("T5").type);
    assertEquals("at java.lang.RuntimeException: y", lastLog("T5").msg);
  }

  @Test
  public void messageHelpersBuildTheirStrings() {
    // newBuilder joins prefix, number and suffix into "code 5!". appendIntAndString then appends
    // to that same builder and returns its text, giving "code 5!7s".
    StringBuilder builder = DeviceOrientation.newBuilder("code ", 5, "!");
    assertEquals("code 5!", builder.toString());
    assertEquals("code 5!7s", DeviceOrientation.appendIntAndString(builder, 7, "s"));
    assertEquals("ab", TextBuilder.newBuilderWith2("a", "b").toString());
    StringBuilder two = new StringBuilder("x");
    // appendTwo writes into the builder it is given, as the following check on two.toString()
    // shows.
    assertEquals("xyz", TextBuilder.appendTwo(two, "y", "z"));
    assertEquals("xyz", two.toString());
    assertEquals("a-b", ClipboardFormat.concat3("a", "-", "b"));
  }
}
