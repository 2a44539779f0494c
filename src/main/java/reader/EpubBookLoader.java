/*
 * Loads a local EPUB book: resetPosition creates the chapter parser and takes its chapter list,
 * getChapterText reads one chapter's markup through it, and splitChapter walks that XHTML's body
 * into indented paragraphs and pictures. The walk shares one text buffer across its recursion;
 * flush turns the gathered text into a paragraph whenever a line break, block edge or picture is
 * met. resetPosition must run first, as the other methods use the parser it creates.
 */
package reader;

import android.content.Context;

import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookExtraDao;
import com.pelverix.db.BuyDao;
import com.pelverix.model.Book;
import com.pelverix.util.EpubChapterParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.io.File;
import java.util.ArrayList;

import app.reader.BaseContent;
import app.reader.ImageContent;
import app.reader.LocalBookLoader;

/**
 * A local .epub book: chapters from the book's table of contents, each chapter's XHTML turned
 * into paragraphs and pictures.
 */
public class EpubBookLoader extends LocalBookLoader {

    public EpubBookLoader(Context context, ReaderStyle style, ReadRecord record, Book book,
                          BookExtraDao extraDao, BuyDao buyDao) {
        super(context, style, record, book);
    }

    @Override
    public void resetPosition() throws Exception {
        epubHelper = new EpubChapterParser(book);
        chapters = epubHelper.parseChapters();
    }

    @Override
    public String getChapterText(int chapterIndex) throws Exception {
        return epubHelper.getChapterContent(chapterIndex);
    }

    @Override
    public ArrayList<BaseContent> splitChapter(String content, int chapterIndex) throws Exception {
        ArrayList<BaseContent> list = new ArrayList<BaseContent>();
        // Null text parses as an empty document and gives an empty list.
        Element body = Jsoup.parse(content == null ? "" : content).body();
        StringBuilder para = new StringBuilder();
        collect(body, para, list, chapterIndex);
        flush(para, list);
        return list;
    }

    private void collect(Node node, StringBuilder para, ArrayList<BaseContent> list, int chapterIndex) throws Exception {
        for (Node child : node.childNodes()) {
            if (child instanceof TextNode) {
                para.append(((TextNode) child).text());
            } else if (child instanceof Element) {
                Element e = (Element) child;
                String tag = e.tagName().toLowerCase();
                // The SVG image element keeps its source in xlink:href rather than src.
                if (tag.equals("img") || tag.equals("image")) {
                    String src = e.hasAttr("src") ? e.attr("src") : e.attr("xlink:href");
                    // Text before a picture is flushed first so paragraphs and pictures keep their
                    // order; an empty source or a failed extraction (null) adds no picture.
                    flush(para, list);
                    File dir = new File(getContext().getCacheDir(), "epub");
                    String file = src.length() == 0 ? null : epubHelper.extractImage(chapterIndex, src, dir);
                    if (file != null) {
                        list.add(new ImageContent(file));
                    }
                } else if (tag.equals("br")) {
                    flush(para, list);
                } else if (e.isBlock()) {
                    flush(para, list);
                    collect(e, para, list, chapterIndex);
                    flush(para, list);
                } else {
                    collect(e, para, list, chapterIndex);
                }
            }
        }
    }

    private void flush(StringBuilder para, ArrayList<BaseContent> list) {
        // Whitespace-only text adds nothing, so repeated flushes are harmless; the buffer is
        // cleared either way.
        if (para.toString().trim().length() > 0) {
            addIndentedParagraph(list, para.toString());
        }
        para.setLength(0);
    }
}
