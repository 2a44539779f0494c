/*
 * Builds small EPUB files in a temporary folder and checks that EpubChapterParser takes chapter
 * titles, in order, from the NCX navigation points and reads each chapter's body text by index.
 * The helper writes the container, the package document, the NCX and two chapter files, then
 * points a Book at the zip by its absolute path.
 */
package com.pelverix.util;

import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chapter list of an EPUB comes from its NCX table of contents, in order, with each file's text. */
@RunWith(RobolectricTestRunner.class)
public class EpubChapterParserTest {

    /**
     * TemporaryFolder gives each test a fresh directory and removes the built EPUBs afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chaptersFollowTheNcxTableOfContents() throws Exception {
        // The second entry's src carries the fragment "#top", so the parser must still resolve it
        // to text/c2.xhtml for chapter 1's content to match.
        EpubChapterParser parser = parser("epub1", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>第一章 起点</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"p2\" playOrder=\"2\"><navLabel><text>第二章 终点</text></navLabel><content src=\"text/c2.xhtml#top\"/></navPoint>"
                + "</navMap></ncx>");
        List<ChapterItem> chapters = parser.parseChapters();

        assertEquals(2, chapters.size());
        assertEquals("第一章 起点", chapters.get(0).getTitle());
        assertEquals("第二章 终点", chapters.get(1).getTitle());
        // Chapter indexes start at 0, so index 1 is the second navPoint, whose file c2.xhtml holds
        // the text checked here.
        assertTrue(parser.getChapterContent(1).contains("终点的文字"));
    }

    /** An NCX laid out over indented lines, as most books have it, gives the same titles. */
    @Test
    public void indentedNcxGivesTheTitlesAlone() throws Exception {
        // Newlines and indentation around the text element must not leak into the title, since the
        // assertion compares the whole string.
        EpubChapterParser parser = parser("epub2", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n  <navMap>\n"
                + "    <navPoint id=\"p1\" playOrder=\"1\">\n      <navLabel>\n        <text>第一章 起点</text>\n      </navLabel>\n"
                + "      <content src=\"text/c1.xhtml\"/>\n    </navPoint>\n  </navMap>\n</ncx>\n");
        assertEquals("第一章 起点", parser.parseChapters().get(0).getTitle());
    }

    /** A parser for a two-chapter EPUB with the given NCX. */
    private EpubChapterParser parser(String bookId, String ncx) throws Exception {
        File epub = tmp.newFile(bookId + ".epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        put(zip, "mimetype", "application/epub+zip");
        // container.xml names OEBPS/content.opf as the package document; the NCX and chapter hrefs
        // are relative to its OEBPS folder, which is why those files are stored under OEBPS/.
        put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The manifest lists the NCX and both chapters, and the spine's toc attribute points at
        // the NCX item by its id.
        put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        put(zip, "OEBPS/toc.ncx", ncx);
        put(zip, "OEBPS/text/c1.xhtml", "<html><body><p>起点的文字</p></body></html>");
        put(zip, "OEBPS/text/c2.xhtml", "<html><body><p>终点的文字</p></body></html>");
        zip.close();

        Book book = new Book();
        book.setBookID(bookId);
        book.setBookURL(epub.getAbsolutePath());
        return new EpubChapterParser(book);
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        // Text is written as UTF-8 so the Chinese titles and body text survive.
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
