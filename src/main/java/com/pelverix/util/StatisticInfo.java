/*
 * Lists the storage roots the app can read, each with its free space, so one can be chosen for
 * books. getStorageList merges the primary external storage with the roots of the app's per-volume
 * files folders, cuts off the app-specific part, drops duplicates and then measures each remaining
 * root with StatFs. The one shared instance holds no state.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The storages the user can keep books on (internal and SD cards) with their free space. */
public class StatisticInfo {

    private static final StatisticInfo INSTANCE = new StatisticInfo();

    public static StatisticInfo getInstance() {
        return INSTANCE;
    }

    /** Each mounted storage once: its root path and free megabytes. */
    public List<StorageInfo> getStorageList(Context context) {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        List<String> roots = new ArrayList<String>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) roots.add(primary.getAbsolutePath());
        // Entries can be null for a volume that is not currently available, which is why they are
        // skipped.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) continue;
                String path = dir.getAbsolutePath();
                // Cuts off the per-app part, e.g. /storage/card/Android/data/app/files becomes
                // /storage/card; idx > 0 leaves a path untouched when the marker is missing or at
                // the very start.
                int idx = path.indexOf("/Android/data/");
                if (idx > 0) path = path.substring(0, idx);
                // A root already listed, such as the primary one reached again through its files
                // folder, is kept only once, in first-seen order.
                if (!roots.contains(path)) roots.add(path);
            }
        }
        for (String root : roots) {
            File f = new File(root);
            if (!f.exists() || !f.canRead()) continue;
            try {
                StatFs fs = new StatFs(root);
                // Integer division truncates, so 1.9 MB free is reported as 1 and less than 1 MB
                // as 0.
                list.add(new StorageInfo(root, fs.getAvailableBytes() / (1024 * 1024)));
            } catch (Exception e) {
                // A root StatFs cannot measure is left out, so the list can be shorter than the
                // roots found.
                e.printStackTrace();
            }
        }
        return list;
    }

    public List<StorageInfo> getStorages(Context context) {
        return getStorageList(context);
    }

    public static class StorageInfo {
        private final String path;
        private final long sizeMB;

        public StorageInfo(String path, long sizeMB) {
            this.path = path;
            this.sizeMB = sizeMB;
        }

        public String getPath() {
            return path;
        }

        public long getSizeMB() {
            return sizeMB;
        }
    }
}
