package kit;

import android.os.StatFs;

import java.io.File;

/** Free space on the storage that holds a path. */
public class SdCardUtil {

    /** Free kilobytes under the path, or -1 when it cannot be read. */
    public static float getAvailCountForSDCard(String path) {
        if (path == null) return -1;
        try {
            File f = new File(path);
            while (f != null && !f.exists()) f = f.getParentFile();
            if (f == null) return -1;
            StatFs fs = new StatFs(f.getPath());
            return fs.getAvailableBytes() / 1024f;
        } catch (Exception e) {
            return -1;
        }
    }
}
