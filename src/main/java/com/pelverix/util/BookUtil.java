package com.pelverix.util;

import android.os.Handler;

import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.util.old.CreatContent;

import org.jsoup.Jsoup;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kit.IOUtil;
import kit.StringUtil;

/** Full-text search in a book's chapters. */
public class BookUtil {

    /** The message `what` under which each match is posted to the search's handler (obj = SearchResult). */
    public static final int MSG_SEARCH_RESULT = 1380095568;

    /** Most matches one search gives. */
    public static final int MAX_RESULTS = 200;

    private static final int BEFORE = 20;
    private static final int AFTER = 40;

    /**
     * Finds every occurrence of the keyword, chapter by chapter, in the text that is on this device:
     * a text book's file, an EPUB's chapters, an online book's downloaded chapters (others are
     * skipped). Each match is posted to the handler as found, and all are returned.
     */
    public static List<SearchResult> searchContent(String keyword, Book book, List<ChapterItem> chapters, Handler handler) throws Exception {
        List<SearchResult> results = new ArrayList<SearchResult>();
        if (StringUtil.isEmpty(keyword) || chapters == null) return results;
        String fileText = null;
        EpubChapterParser epub = null;
        for (int i = 0; i < chapters.size() && results.size() < MAX_RESULTS; i++) {
            ChapterItem item = chapters.get(i);
            String text = null;
            ChapterInfo info = item.getChapterInfo();
            if (info != null) {
                String path = FileUtil.getChapterContentPath(book.getBookID(), info.getId());
                if (new File(path).exists()) text = IOUtil.getFileForText(path);
            } else if (book.getBookType() == Book.BookType.EPUB) {
                if (epub == null) {
                    epub = new EpubChapterParser(book);
                    epub.parseChapters();
                }
                text = Jsoup.parse(epub.getChapterContent(i)).text();
            } else if (book.getBookType() == Book.BookType.TXT) {
                if (fileText == null) {
                    fileText = CreatContent.decode(Files.readAllBytes(new File(FileUtil.getBookPath(book)).toPath()));
                }
                int start = Math.min(Math.max(item.getOffset(), 0), fileText.length());
                text = fileText.substring(start, Math.min(start + item.getLength(), fileText.length()));
            }
            if (text == null) continue;
            int from = 0;
            int idx;
            while ((idx = text.indexOf(keyword, from)) >= 0 && results.size() < MAX_RESULTS) {
                int s = Math.max(0, idx - BEFORE);
                int e = Math.min(text.length(), idx + keyword.length() + AFTER);
                String snippet = text.substring(s, e).replaceAll("\\s+", " ").trim();
                SearchResult result = new SearchResult(keyword, item.getTitle(), snippet, i, idx);
                results.add(result);
                if (handler != null) handler.obtainMessage(MSG_SEARCH_RESULT, result).sendToTarget();
                from = idx + keyword.length();
            }
        }
        return results;
    }

    /** One match: the keyword, its chapter (title, index) and place in the chapter's text, and the words around it. */
    public static class SearchResult implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String keyword;
        private final String title;
        private final String content;
        private final int chapterId;
        private final int offset;

        public SearchResult(String keyword, String title, String content, int chapterIndex, int offset) {
            this.keyword = keyword;
            this.title = title;
            this.content = content;
            this.chapterId = chapterIndex;
            this.offset = offset;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /** The chapter's index in the book. */
        public int getChapterId() {
            return chapterId;
        }

        /** Where the keyword starts in the chapter's text. */
        public int getOffset() {
            return offset;
        }
    }
}
