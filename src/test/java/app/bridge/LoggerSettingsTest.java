/*
 * Drives the plugin's logger and settings channels as Dart would, then reads the static state that
 * COSLogger and CosXmlBaseService expose. Replies take one of three shapes: [null] for a void
 * success, [value] for a result, or a three-element error list. assertError checks the error list
 * by code and by part of its message.
 */
package app.bridge;

import static app.bridge.ChannelNames.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.qcloud.core.logger.COSLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The logger levels and settings, and the argument rules of their handlers, sent on the channels the plugin registered. */
public class LoggerSettingsTest extends PluginHarness {
    /**
     * A void handler replies with a one-element list holding null.
     */
    private static final Object OK = list((Object) null);

    @Test
    public void setsLoggerMinLevel() throws Exception { // Dart index 0..4 -> level 1..5
        assertEquals(OK, call(SET_MIN_LEVEL, 3));
        assertEquals(4, COSLogger.getMinLevel());
    }

    @Test
    public void setsConsoleMinLevel() throws Exception {
        assertEquals(OK, call(SET_CONSOLE_MIN_LEVEL, 0));
        assertEquals(1, COSLogger.getConsoleMinLevel());
    }

    @Test
    public void setsFileMinLevel() throws Exception {
        assertEquals(OK, call(SET_FILE_MIN_LEVEL, 4));
        assertEquals(5, COSLogger.getFileMinLevel());
    }

    @Test
    public void resetPutsLevelsBackToTheirStart() throws Exception {
        call(SET_MIN_LEVEL, 4);
        call(SET_CONSOLE_MIN_LEVEL, 4);
        call(SET_FILE_MIN_LEVEL, 4);
        assertEquals(OK, call(RESET_LOGGER));
        assertEquals(COSLogger.START_LEVEL, COSLogger.getMinLevel());
        assertEquals(COSLogger.START_LEVEL, COSLogger.getConsoleMinLevel());
        assertEquals(COSLogger.START_LEVEL, COSLogger.getFileMinLevel());
    }

    @Test
    public void closesAndReopensBeaconReporting() throws Exception {
        // true sets the static IS_CLOSE_REPORT flag and false clears it again, so the flag follows
        // the last value sent.
        assertEquals(OK, call(SET_CLOSE_BEACON, true));
        assertTrue(CosXmlBaseService.IS_CLOSE_REPORT);
        assertEquals(OK, call(SET_CLOSE_BEACON, false));
        assertFalse(CosXmlBaseService.IS_CLOSE_REPORT);
    }

    @Test
    public void passesLoggerSettingsOn() throws Exception {
        // The key and iv go as two arguments of one call and are read back as equal arrays.
        byte[] key = {1, 2, 3};
        byte[] iv = {4, 5};
        assertEquals(OK, call(SET_DEVICE_MODEL, "Pixel"));
        assertEquals(OK, call(SET_APP_VERSION, "2.1"));
        assertEquals(OK, call(SET_EXTRAS, Collections.singletonMap("user", "u1")));
        assertEquals(OK, call(SET_LOG_FILE_ENCRYPTION_KEY, key, iv));
        assertEquals("Pixel", COSLogger.getDeviceModel());
        assertEquals("2.1", COSLogger.getAppVersion());
        assertEquals(Collections.singletonMap("user", "u1"), COSLogger.getExtras());
        assertArrayEquals(key, COSLogger.getLogFileEncryptionKey());
        assertArrayEquals(iv, COSLogger.getLogFileEncryptionIv());
        // The log root is the logs directory under the app's files dir, replied as a one-element
        // list.
        String dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs").getPath();
        assertEquals(list(dir), call(GET_LOG_ROOT_DIR));
    }

    @Test
    public void eachNullArgumentIsRepliedAsItsError() throws Exception {
        byte[] b = {1};
        // Each case sends one null in a required position and expects a NullPointerException error
        // naming that argument. GET_OBJECT_URL accepts nulls in its third, fifth and sixth
        // positions, so only the three named arguments fail.
        Object[][] cases = {
            {SET_MIN_LEVEL, list((Object) null), "minLevelArg unexpectedly null."},
            {SET_CONSOLE_MIN_LEVEL, list((Object) null), "minLevelArg unexpectedly null."},
            {SET_FILE_MIN_LEVEL, list((Object) null), "minLevelArg unexpectedly null."},
            {SET_CLOSE_BEACON, list((Object) null), "isCloseBeaconArg unexpectedly null."},
            {SET_DEVICE_MODEL, list((Object) null), "deviceModelArg unexpectedly null."},
            {SET_APP_VERSION, list((Object) null), "appVersionArg unexpectedly null."},
            {SET_EXTRAS, list((Object) null), "extrasArg unexpectedly null."},
            {SET_LOG_FILE_ENCRYPTION_KEY, list(null, b), "keyArg unexpectedly null."},
            {SET_LOG_FILE_ENCRYPTION_KEY, list(b, null), "ivArg unexpectedly null."},
            {APPLY_CONFIG, list((Object) null), "configArg unexpectedly null."},
            {REMOVE_SERVICE, list((Object) null), "serviceKeyArg unexpectedly null."},
            {GET_OBJECT_URL, list(null, "b", null, "p", null, null), "serviceKeyArg unexpectedly null."},
            {GET_OBJECT_URL, list("1", null, null, "p", null, null), "bucketArg unexpectedly null."},
            {GET_OBJECT_URL, list("1", "b", null, null, null, null), "cosPathArg unexpectedly null."},
        };
        for (Object[] c : cases) {
            assertError(send((String) c[0], c[1]), "NullPointerException", (String) c[2]);
        }
        // No argument list at all
        assertError(send(SET_DEVICE_MODEL, null), "AssertionError", "AssertionError");
    }

    @Test
    public void levelIndexOutOfRangeIsAnErrorAndKeepsTheLevel() throws Exception {
        // Index 1 sets level 2, the value the failed calls below must leave in place.
        call(SET_MIN_LEVEL, 1);
        for (String channel : new String[] {SET_MIN_LEVEL, SET_CONSOLE_MIN_LEVEL, SET_FILE_MIN_LEVEL}) {
            // Index 5 is past the five levels, so each setter fails with
            // ArrayIndexOutOfBoundsException and the reply names the index.
            assertError(call(channel, 5), "ArrayIndexOutOfBoundsException", "5");
        }
        assertEquals(2, COSLogger.getMinLevel());
    }

    @Test
    public void detachClearsEveryChannel() throws Exception {
        // Detaches inside the test, before the harness detaches again in @After, so every handler
        // is gone for the checks below.
        bridge.onDetachedFromEngine(binding);
        // Each public field of ChannelNames except PREFIX is read as a channel name, so a channel
        // added there is covered without changing this test.
        for (Field name : ChannelNames.class.getFields()) {
            if (!name.getName().equals("PREFIX")) {
                assertNull(call((String) name.get(null), 1)); // no handler: the messenger replies null
            }
        }
    }
}
