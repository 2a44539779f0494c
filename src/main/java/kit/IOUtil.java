package kit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Small file operations on paths. */
public class IOUtil {

    /** Writes the text (UTF-8) to the path, making its folders; false on failure. */
    public static boolean saveFileForText(String path, String text) {
        if (path == null || text == null) return false;
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /** The file's text (UTF-8), or null when it is missing or unreadable. */
    public static String getFileForText(String path) {
        if (path == null || !new File(path).isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean mkDir(String path) {
        if (path == null) return false;
        File f = new File(path);
        return f.isDirectory() || f.mkdirs();
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deleteFile(File f) {
        if (f == null || !f.exists()) return false;
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteFile(c);
        return f.delete();
    }

    public static boolean delete(String path) {
        return path != null && deleteFile(new File(path));
    }

    static void close(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
