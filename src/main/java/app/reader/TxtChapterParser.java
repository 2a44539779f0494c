/*
 * resetPosition reads the whole file once, keeps the decoded text in a field and rebuilds the
 * chapter list with split. getChapterText then cuts a chapter out of that kept text by its offset
 * and length, reading the file again only if no text is held yet. parseChapters runs the same read
 * and split for a path without building a loader.
 */
package app.reader;

import android.content.Context;

import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.util.old.CreatContent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local .txt book. The file is decoded (UTF-8 or UTF-16 with a BOM, UTF-8, else GB18030) and cut
 * into chapters at heading lines such as "第十二章 ..."; text before the first heading is a chapter
 * of its own, and a file without headings is cut into pieces at line ends. Chapter offsets and
 * lengths count characters of the decoded text.
 */
public class TxtChapterParser extends LocalBookLoader {

    /**
     * MULTILINE makes ^ and $ match at each line, so a heading is a whole line: optional spaces,
     * tabs or ideographic spaces, a chapter marker, then at most 30 more characters; a longer line
     * is not a heading.
     */
    private static final Pattern HEADING = Pattern.compile(
            "^[ \\t\\u3000]*((第[0-9０-９零〇一二两三四五六七八九十百千万]+[章回节卷集部篇])|序章|序言|楔子|引子|尾声|后记|番外|(Chapter|CHAPTER)\\s+\\d+)[^\\n]{0,30}$",
            Pattern.MULTILINE);

    /** Size of the pieces a file without headings is cut into. */
    private static final int PIECE = 10000;

    private final String bookPath;
    private String text = null;

    public TxtChapterParser(Context context, ReaderStyle style, ReadRecord record, String bookPath, Book book) {
        super(context, style, record, book);
        this.bookPath = bookPath;
    }

    public static ArrayList<ChapterItem> parseChapters(String path, String bookId) throws IOException {
        return split(readText(path), bookId);
    }

    @Override
    public void resetPosition() throws Exception {
        text = readText(bookPath);
        chapters = split(text, book.getBookID());
    }

    @Override
    public String getChapterText(int chapterIndex) throws Exception {
        if (text == null) {
            text = readText(bookPath);
        }
        ChapterItem item = chapters.get(chapterIndex);
        // Offsets past the end of the text are clamped, so a stale item yields an empty or
        // shortened string rather than throwing.
        int start = Math.min(item.getOffset(), text.length());
        return text.substring(start, Math.min(start + item.getLength(), text.length()));
    }

    static ArrayList<ChapterItem> split(String text, String bookId) {
        List<int[]> spans = new ArrayList<int[]>();
        Matcher m = HEADING.matcher(text);
        while (m.find()) {
            spans.add(new int[]{m.start()});
        }
        ArrayList<ChapterItem> result = new ArrayList<ChapterItem>();
        if (spans.isEmpty()) {
            int start = 0;
            while (start < text.length()) {
                int end = Math.min(text.length(), start + PIECE);
                // A piece ends just after the first newline at or after start plus PIECE, or at
                // the text end. Example: 25000 characters with newlines at 10050 and 20100 give
                // [0,10051), [10051,20101) and [20101,25000).
                int nl = text.indexOf('\n', end);
                end = nl < 0 ? text.length() : nl + 1;
                result.add(item(bookId, text, start, end, firstLine(text, start, end)));
                start = end;
            }
            return result;
        }
        int first = spans.get(0)[0];
        // The lead-in becomes a chapter only if it holds more than whitespace.
        if (text.substring(0, first).trim().length() > 0) {
            result.add(item(bookId, text, 0, first, firstLine(text, 0, first)));
        }
        for (int i = 0; i < spans.size(); i++) {
            int start = spans.get(i)[0];
            int end = i + 1 < spans.size() ? spans.get(i + 1)[0] : text.length();
            result.add(item(bookId, text, start, end, firstLine(text, start, end)));
        }
        return result;
    }

    private static ChapterItem item(String bookId, String text, int start, int end, String title) {
        ChapterItem item = new ChapterItem();
        item.setBookId(bookId);
        item.setChapterName(title);
        item.setOffset(start);
        item.setLength(end - start);
        return item;
    }

    private static String firstLine(String text, int start, int end) {
        for (String line : text.substring(start, end).split("\n")) {
            // Ideographic spaces turn into plain ones before trimming; the first non-blank line,
            // cut to 30 characters, is the title, and an all-blank span gives "".
            String t = line.replace('\u3000', ' ').trim();
            if (t.length() > 0) {
                return t.length() > 30 ? t.substring(0, 30) : t;
            }
        }
        return "";
    }

    static String readText(String path) throws IOException {
        // Reads the whole file into memory in one call.
        return CreatContent.decode(Files.readAllBytes(new File(path).toPath()));
    }
}
