package kit;

import java.io.File;

/** Names of downloaded files. */
public class FileNameUtil {

    /** The URL's file name without its suffix. */
    public static String getFileNameNoSuffix(String url) {
        String name = StringUtil.getFileName(url);
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The suffix with its dot (".apk"); null when the name has none. */
    public static String getFileSuffix(File f) {
        if (f == null) return null;
        int dot = f.getName().lastIndexOf('.');
        return dot < 0 ? null : f.getName().substring(dot);
    }
}
