package cn.jiguang.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Encoded files under the files dir. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
  @Before
  public void init() {
    AppContext.init(RuntimeEnvironment.getApplication());
  }

  @Test
  public void textIsStoredXorEncodedAndReadBackCopiedAndDeleted() throws Exception {
    assertTrue(FileUtils.writeTextToFilesDir("/a.txt", "hello 中"));
    File file = FileUtils.getFilesDirFile("/a.txt");
    assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), file.getParentFile());
    assertEquals(FileUtils.xorString("hello 中"), FileUtils.readText(file.getPath()));
    assertEquals("hello 中", FileUtils.readFileText("/a.txt"));

    FileUtils.copyFile("/a.txt", "/b.txt");
    FileUtils.deleteFile("/a.txt");
    assertFalse(file.exists());
    assertEquals("hello 中", FileUtils.readFileText("/b.txt"));

    assertTrue(FileUtils.writeToDir("f.cache", "sub", "in a dir"));
    assertEquals("in a dir", FileUtils.readFileText("/sub/f.cache"));

    assertTrue(FileUtils.saveJson("/c.json", new JSONObject().put("k", 1)));
    assertEquals(1, FileUtils.readJsonObject("/c.json").getInt("k"));
    assertNull(FileUtils.readJsonObject("/b.txt"));
    FileUtils.saveJson("/c.json", null);
    assertNull(FileUtils.readFileText("/c.json"));

    File raw = new File(RuntimeEnvironment.getApplication().getFilesDir(), "deep/raw.bin");
    assertTrue(FileUtils.saveBytes(raw, new byte[] {1, 2, 3}));
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(raw.toPath()));
    assertFalse(FileUtils.saveBytes(raw, null));
    assertEquals("/storage/emulated/0", FileUtils.getExternalRoot());
  }

  @Test
  public void aFileOver640KbWithMultiByteTextReadsBackWhole() {
    // Encoded ASCII takes 2 UTF-8 bytes a char, "中" 3, so the 4096-byte reads split a char.
    String text = "中" + "abcdefgh".repeat(50_000);
    assertTrue(FileUtils.writeTextToFilesDir("/big.txt", text));
    assertTrue(FileUtils.getFilesDirFile("/big.txt").length() > 640 * 1024);
    assertEquals(text, FileUtils.readFileText("/big.txt"));
  }
}
