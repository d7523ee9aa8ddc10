/*
 * Reads and writes text, JSON and byte files, mostly under the app's internal files directory, and
 * finds the external Android/data directory. Text goes through xorString on both sides: saveText
 * encodes before writing and readFile decodes after reading, so each reads what the other writes.
 * Writes go to a temporary sibling file, which is then renamed over the target, with a channel
 * copy as fallback. Relative paths resolve through getFilesDirFile, which calls
 * AppContext.getContext() without a null check, so a Context must be set first.
 */
package cn.jiguang.commons.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.commons.collect.PathConstants;
import cn.jiguang.commons.log.Logger;

import app.channel2.TextBuilder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.json.JSONObject;

public abstract class FileUtils {
    /**
     * Computed lazily and volatile, so the unlocked read in getCacheDir sees a value published
     * under the lock.
     */
    private static volatile String cachedBaseDir;
    private static final Object lock = new Object();

    /**
     * Resolves fileName under the internal files dir, reads and decodes it, then parses the
     * trimmed text. Returns null for an empty name, a missing or empty file, or text that is not a
     * JSON object; parse failures are logged.
     */
    public static JSONObject readJsonObject(String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                return null;
            } else {
                String text = readFileText(fileName);
                if (TextUtils.isEmpty(text)) {
                    return null;
                } else {
                    return new JSONObject(text.trim());
                }
            }
        } catch (Exception e) {
            String msg = TextBuilder.newBuilderWith2("Cannot build ", fileName).append(" into JSONObject, give up read: ")
                    .append(e.getMessage())
                    .toString();
            Logger.info("FileUtils", msg);
            return null;
        }
    }

    /**
     * Returns getAndroidDataDir() computed once. Only null triggers the computation, so an
     * empty-string result is cached too and a failed lookup is never retried.
     */
    public static String getCacheDir() {
        // 快速路径：已初始化直接返回
        if (cachedBaseDir != null) {
            return cachedBaseDir;
        }

        // 并发控制：避免多线程重复计算
        synchronized (lock) {
            // 双重检查：防止并发初始化
            if (cachedBaseDir == null) {
                cachedBaseDir = getAndroidDataDir();
            }
            return cachedBaseDir;
        }
    }

    /**
     * Example: cache id 1 gives the separator followed by "4568.cache".
     */
    public static String buildCacheFileName(int cacheId) {
        // Integer addition wraps, so ids above Integer.MAX_VALUE - 4567 give a negative number in
        // the name.
        return PathConstants.dirSeparator + (cacheId + 4567) + ".cache";
    }

    /**
     * Reads from the current file pointer to the end in 4 KB pieces, decodes the bytes as UTF-8
     * and undoes xorString. readFile uses it for files over 640 KB.
     */
    private static String readFileTextStreamed(final RandomAccessFile file) throws IOException {
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        final byte[] data = new byte[4096];

        while (true) {
            int len = file.read(data);
            if (len == -1) {
                // 解码文件内容
                return decodeString(new String(builder.toByteArray(), "UTF-8"));
            }
            builder.write(data, 0, len);
        }
    }

    /**
     * Takes the path as given, not under the files dir, and hands the raw bytes to
     * ByteTextUtils.toText with no xorString step. Returns null for an empty, missing or
     * zero-length path or on an I/O error.
     */
    public static String readText(String filePath) {
        if (!isNonEmptyFile(filePath)) return null;

        try (FileInputStream fis = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return ByteTextUtils.toText(bos.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 分批次写入大文本数据
     */
    private static void writeInChunks(BufferedOutputStream bos, String data) throws IOException {
        // Slices are counted in chars, not bytes, and each slice is encoded and flushed on its
        // own; for 150,000 chars the offsets are 0, 65536 and 131072, the last slice ending at
        // 150000.
        final int CHUNK_SIZE = 4096 * 16; // 64KB每批
        for (int offset = 0; offset < data.length(); offset += CHUNK_SIZE) {
            int end = Math.min(data.length(), offset + CHUNK_SIZE);
            bos.write(data.substring(offset, end).getBytes("UTF-8"));
            bos.flush(); // 每批次刷新
        }
    }

    private static boolean isRegularFile(File file) {
        return file != null && file.exists() && !file.isDirectory();
    }

    /**
     * Creates missing parent directories and then an empty file. It does nothing for null or an
     * existing file and swallows creation errors, so callers get no signal of failure.
     */
    public static void createFile(File tempFile) {
        // 逐级检查并创建父目录
        if (tempFile != null && !tempFile.exists()) {
            File parentFile = tempFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                // Ignored
            }
        }
    }

    /**
     * Both paths are relative to the internal files dir. The destination is created if needed and
     * then overwritten byte for byte. A missing source returns silently, and any exception is
     * swallowed.
     */
    public static void copyFile(String sourcePath, String destPath) {
        try {
            File sourceFile = getFilesDirFile(sourcePath);
            if (!sourceFile.exists()) return;

            File destFile = getFilesDirFile(destPath);
            createFile(destFile);

            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the destination's parent directories, then copies with one transferTo call from
     * position 0 over in.size() bytes. It logs and returns false for a missing source, for parent
     * directories that cannot be made, or for an I/O error.
     */
    private static boolean copyFileByChannel(final File input, File output) {
        // 确保源文件存在
        if (!input.exists()) {
            Logger.warn("FileUtils", "copy failed: source file not exists: " + input.getAbsolutePath());
            return false;
        }
        File destDir = output.getParentFile();
        if (destDir != null && !destDir.exists()) {
            if (!destDir.mkdirs()) {
                Logger.warn("FileUtils", "copy failed: cannot create dest directory: " + destDir.getAbsolutePath());
                return false;
            }
        }

        try (FileChannel in = new FileInputStream(input).getChannel();
             FileChannel out = new FileOutputStream(output).getChannel()) {
            in.transferTo(0, in.size(), out);
            return true;
        } catch (IOException e) {
            Logger.warn("FileUtils", "copy failed: " + input.getAbsolutePath() + " -> " + output.getAbsolutePath() + ", error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Null or empty content deletes the file, recursively if it is a directory, instead of writing
     * it. Otherwise the encoded text goes to a temp file named from the file name, the thread id
     * and the current time, so concurrent writers use separate temps. The temp is renamed over the
     * target, or copied by channel if the rename fails.
     */
    public static boolean saveText(File file, String content) {
        if (TextUtils.isEmpty(content)) {
            return deleteRecursive(file);
        }

        // Makes the parent directory, which the temp file needs because it lives beside the
        // target.
        createFile(file);
        String tempName = file.getName() + ".tmp." +
                Thread.currentThread().getId() + "." +
                System.currentTimeMillis();
        final File temp = new File(file.getParent(), tempName);

        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp))) {
            writeInChunks(bos, encodeString(content));
            bos.flush();

            // The finally block still runs after either return: after a rename the temp no longer
            // exists, and after a copy it is deleted.
            if (temp.renameTo(file)) return true;

            // 重命名失败后尝试安全复制
            Logger.info("FileUtils", "rename failed, trying safe copy: " + temp.getAbsolutePath() + " -> " + file.getAbsolutePath());
            return copyFileByChannel(temp, file);

        } catch (IOException e) {
            Logger.warn("FileUtils", "save failed: " + file.getAbsolutePath() + ", error: " + e.getMessage());
            return false;
        } finally {
            if (temp.exists() && !temp.delete()) {
                Logger.info("FileUtils", "failed to delete temp file: " + temp.getAbsolutePath());
            }
        }
    }

    /**
     * Writes raw bytes without xorString to a fixed name.tmp sibling, syncs them to storage, then
     * renames the temp over the target. Returns false for null arguments, an uncreatable parent or
     * any exception.
     */
    public static boolean saveBytes(File file, byte[] data) {
        if (file == null || data == null) return false;

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                return false;
            }
        }

        final File tempFile = new File(file.getParent(), file.getName() + ".tmp");

        try {
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                fos.write(data);
                fos.flush();
                // 强制刷盘确保持久性
                fos.getFD().sync();
            }
            // If the rename fails, finally deletes the temp and false is returned, leaving the
            // target untouched.
            return tempFile.renameTo(file);
        } catch (Exception e) {
            return false;
        } finally {
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Writes into dirName under the internal files dir, creating the directory (one level, via
     * mkdir) and an empty file first. Empty content then deletes that file through saveText.
     * Locking on fileName serialises only callers that pass the same String object.
     */
    public static boolean writeToDir(String fileName, String dirName, String content) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            synchronized (fileName) {
                // 获取文件路径对应的目录
                final File dir = new File(AppContext.getContext().getFilesDir(), dirName);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                return saveText(file, content);
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A null json passes null content, which makes saveText delete the file.
     */
    public static boolean saveJson(String filePath, JSONObject json) {
        return FileUtils.writeTextToFilesDir(filePath, json != null ? json.toString() : null);
    }

    /**
     * Appends Android/data, joined with the platform separator, to getExternalRoot(); for root
     * /storage/emulated/0 it gives /storage/emulated/0/Android/data. Returns an empty string if
     * the root is empty or anything throws.
     */
    public static String getAndroidDataDir() {
        try {
            String root = getExternalRoot();
            if (!TextUtils.isEmpty(root)) {
                String separator = File.separator;
                String androidDir = separator + "Android";
                String dataDir = androidDir + separator + "data";
                return root + dataDir;
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return "";
    }

    /**
     * The block is a quarter of the file length clamped to 4096..65536: a 100,000-byte file reads
     * in 25,000-byte blocks, and a 10,000-byte file in 4096-byte blocks.
     */
    private static String readFileTextChunked(final RandomAccessFile file) throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // 动态计算块大小（4KB到64KB之间）
        final int blockSize = (int) Math.min(
                Math.max(4096, file.length() / 4),
                65536
        );
        byte[] block = new byte[blockSize];
        int bytesRead;
        while ((bytesRead = file.read(block, 0, block.length)) != -1) {
            buffer.write(block, 0, bytesRead);
        }

        // 统一处理字符集和解码
        String result = new String(buffer.toByteArray(), "UTF-8");
        return decodeString(result);
    }

    /**
     * encodeString and decodeString both apply xorString, because XOR with the same constant twice
     * restores each char.
     */
    private static String decodeString(final String input) {
        return xorString(input);
    }

    /**
     * Deletes children depth first and stops at the first child that fails, then deletes the entry
     * itself. A directory seen as a symbolic link is deleted without descending. Returns false for
     * null or a missing path.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false;
        }
        // 遍历处理子文件/目录
        if (fileOrDirectory.isDirectory() && !isSymbolicLink(fileOrDirectory)) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteRecursive(child)) {
                        return false;
                    }
                }
            }
        }

        // 最终删除当前文件/目录
        if (!fileOrDirectory.delete()) {
            return false;
        }
        return true;
    }

    /**
     * Resolves filePath under the internal files dir and saves through saveText, so empty content
     * deletes the file.
     */
    public static boolean writeTextToFilesDir(String filePath, String content) {
        File file = getFilesDirFile(filePath);
        return saveText(file, content);
    }

    /**
     * Walks up the parents until one is named "0" and returns it, or returns null at the top;
     * /storage/emulated/0/Android/data/pkg/files gives /storage/emulated/0.
     */
    private static File findRootDir(File file) {
        if (file == null) {
            return null;
        }

        try {
            // 检查父目录是否是"0"目录
            File parent = file.getParentFile();
            if (parent == null) {
                // 已经到根目录，没有找到"0"目录
                return null;
            }

            if ("0".equals(parent.getName())) {
                // 找到了"0"目录，直接返回
                return parent;
            }

            // 递归向上查找
            return findRootDir(parent);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Derives the root from the app's external files dir via findRootDir. It falls back to
     * /storage/emulated/0 when there is no Context, no external dir, no "0" ancestor, or an
     * exception.
     */
    public static String getExternalRoot() {
        String result = "/storage/emulated/0";
        try {
            Context context = AppContext.getContext();
            if (context == null) return result;
            File filesDir = context.getExternalFilesDir(null);
            if (filesDir == null) return result;
            File root = findRootDir(filesDir);
            if (root != null) {
                return root.getAbsolutePath();
            }
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * The path is relative to the internal files dir, and the deletion result is discarded.
     */
    public static void deleteFile(String filePath) {
        File file = FileUtils.getFilesDirFile(filePath);
        FileUtils.deleteRecursive(file);
    }

    private static String encodeString(final String input) {
        return xorString(input);
    }

    /**
     * On API 26+ it calls Files.isSymbolicLink by reflection. Earlier, a canonical path that
     * differs from the absolute path counts as a link, which also holds when only an ancestor is a
     * link. Any exception yields false.
     */
    private static boolean isSymbolicLink(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        try {
            // Android 8.0+ 使用 Files.isSymbolicLink
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class<?> filesClass = Class.forName("java.nio.file.Files");
                Class<?> pathClass = Class.forName("java.nio.file.Path");
                Object path = file.getClass()
                        .getMethod("toPath")
                        .invoke(file);
                return (boolean) filesClass.getMethod("isSymbolicLink", pathClass)
                        .invoke(null, path);
            }
            // 旧版本比较规范路径
            return !file.getCanonicalPath().equals(file.getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null only when getFilesDir() does; filePath is joined as a child, so a leading
     * separator still resolves under the files dir.
     */
    public static File getFilesDirFile(String filePath) {
        File rootFilesDir = AppContext.getContext().getFilesDir();

        File file = null;
        if (rootFilesDir != null) {
            file = new File(rootFilesDir, filePath);
        }
        return file;
    }

    /**
     * Returns null for a null, missing or directory path or on an I/O error, and "" for a
     * zero-length file. Files over 640 KB take the fixed 4 KB streamed read, smaller ones the
     * sized-block read; both decode UTF-8 and undo xorString.
     */
    public static String readFile(File file) {
        if (!isRegularFile(file)) return null;

        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long len = raf.length();
            if (len == 0) return "";

            // 大文件单独处理
            final int MAX_FILE_SIZE = 640 * 1024; // 640KB大文件阈值
            if (len > MAX_FILE_SIZE) {
                return readFileTextStreamed(raf); // 大文件流式读取
            }

            return readFileTextChunked(raf); // 小文件分块读取
        } catch (IOException e) {
            Logger.warn("FileUtils", "Read failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The path is used as given, not under the files dir; the result is true only if it exists
     * with a reported length above zero.
     */
    public static boolean isNonEmptyFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * XORs every UTF-16 char with 2000, so two passes return the input: 'a' (97) becomes char
     * 1969, and 1969 XOR 2000 is 97 again. Null or empty input is returned unchanged.
     */
    public static String xorString(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        char[] charArray = data.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char) (charArray[i] ^ 2000);
        }
        return new String(charArray);
    }

    /**
     * Resolves filePath under the internal files dir and reads it through readFile, so the text
     * comes back decoded.
     */
    public static String readFileText(String filePath) {
        return readFile(getFilesDirFile(filePath));
    }

}
