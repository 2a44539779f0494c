/*
 * Hashes UTF-8 text or a file's bytes with MD5 and writes the 16-byte digest through hex as 32 hex
 * characters.
 */
package kit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 of UTF-8 text as hex. */
public class Md5Util {

    /** Lower-case hex; "" for null. */
    public static String toMd5(String text) {
        if (text == null) return "";
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A missing MD5 algorithm surfaces as an unchecked exception, not as a result.
            throw new IllegalStateException(e);
        }
    }

    /** Upper-case hex; "" for null. */
    public static String toMd5_2(String text) {
        return StringUtil.toUpperCase(toMd5(text));
    }

    /** Lower-case hex MD5 of the file's bytes; "" when it cannot be read. */
    public static String toMd5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            // Any failure, a null or missing file included, gives "" instead of an exception.
            return "";
        } finally {
            IOUtil.close(in);
        }
    }

    private static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder(32);
        // The mask turns the signed byte into 0..255, so byte -1 prints as "ff", and %02x pads 10
        // to "0a".
        for (byte b : d) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
