package umd;

import java.util.ArrayList;
import java.util.List;

/** A parsed UMD text book: its header fields, chapter index and whole text. */
public class UmdBook {

    /** The chapters in reading order. */
    public static class ChapterIndex {
        public List<UmdChapter> chapters = new ArrayList<UmdChapter>();
    }

    String title;
    String author;
    String content = "";
    final ChapterIndex chapterIndex = new ChapterIndex();

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public ChapterIndex getChapterIndex() {
        return chapterIndex;
    }

    /** The text of one chapter, with the format's paragraph marks as line breaks. */
    public String getText(UmdChapter chapter) {
        int start = Math.min(chapter.offset, content.length());
        int end = Math.min(start + chapter.length, content.length());
        return content.substring(start, end);
    }
}
