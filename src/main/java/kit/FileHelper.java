package kit;

import java.io.File;

/** File checks and deletion. */
public class FileHelper {

    public static boolean fileExist(String path) {
        return IOUtil.fileExist(path);
    }

    public static boolean deleteFile(File f) {
        return f != null && f.isFile() && f.delete();
    }

    /** Deletes the folder with all it holds. */
    public static boolean deleteDir(File dir) {
        return IOUtil.deleteFile(dir);
    }

    /** Deletes the folder with "rm -rf", waiting for the command to end. */
    public static void deleteDirByCMD(String path) {
        if (path == null || path.trim().length() == 0 || "/".equals(path.trim())) return;
        try {
            Runtime.getRuntime().exec(new String[]{"rm", "-rf", path}).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The suffix with its dot (".gif"), of the last segment; "" when there is none. */
    public static String getFileSuffix(String path) {
        if (path == null) return "";
        String name = StringUtil.getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
