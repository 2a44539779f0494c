package kit;

/** Whole text files in UTF-8. */
public class TextFileUtil {

    /** The file's text, or null when it is missing or unreadable. */
    public static String getTextByFilePath(String path) {
        return IOUtil.getFileForText(path);
    }

    /** Writes the text, making the parent folders; false on failure. */
    public static boolean saveTextToFilePath(String path, String text) {
        return IOUtil.saveFileForText(path, text);
    }
}
