package bookinfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the book information a book file carries itself: for an .epub, the identifier, title and
 * author of its package document (found through META-INF/container.xml). Other files carry none,
 * and the getters stay empty.
 */
public class BookInfoReader {

    private String bookID;
    private String bookTitle;
    private String bookAuthor;
    private float bookAverageRating;
    private String bookCoverURL;

    public void getFromSDCard(String path) {
        if (path == null || !path.toLowerCase().endsWith(".epub")) return;
        try (ZipFile zip = new ZipFile(path)) {
            String container = read(zip, "META-INF/container.xml");
            Matcher m = Pattern.compile("full-path=\"([^\"]+)\"").matcher(container == null ? "" : container);
            if (!m.find()) return;
            String opf = read(zip, m.group(1));
            if (opf == null) return;
            bookID = tag(opf, "identifier");
            bookTitle = tag(opf, "title");
            bookAuthor = tag(opf, "creator");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String read(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) return null;
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text of the first dc:name element (any prefix), or null. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "\\b[^>]*>([^<]*)</", Pattern.CASE_INSENSITIVE).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    public String getBookID() {
        return bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public float getBookAverageRating() {
        return bookAverageRating;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }
}
