/*
 * Turns an EPUB archive into a chapter list and serves each chapter's XHTML and pictures.
 * parseChapters must run first: it fills chapterFiles, whose positions match each ChapterItem's
 * offset, and getChapterContent and extractImage look files up by that index. Each call reopens
 * the archive from the book's file path, and the image helpers measure and downsample pictures for
 * drawing.
 */
package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import kit.StringUtil;

/**
 * Reads an EPUB book: META-INF/container.xml names the package file, whose manifest and spine
 * give the content files and the table of contents (an NCX, read by NavMapHandler, or an EPUB 3
 * nav page). One chapter per content file named by the table, in its order; a book without a
 * table gets one chapter per spine file. Pictures are copied out of the archive for drawing.
 */
public class EpubChapterParser {

    private final Book book;
    private final String path;
    /**
     * Archive entry names of the chapters, where index i belongs to the chapter with offset i;
     * empty until parseChapters runs.
     */
    private final List<String> chapterFiles = new ArrayList<String>();

    public EpubChapterParser(Book book) {
        this.book = book;
        this.path = FileUtil.getBookFilePath(book);
    }

    public ArrayList<ChapterItem> parseChapters() throws Exception {
        ArrayList<ChapterItem> result = new ArrayList<ChapterItem>();
        // Cleared so that a second parse does not append to the files of the first.
        chapterFiles.clear();
        ZipFile zip = new ZipFile(path);
        try {
            Document container = parseXml(zip, "META-INF/container.xml");
            // The first rootfile's full-path is the package file, and its folder prefixes every
            // manifest href; for example "OEBPS/content.opf" gives "OEBPS/".
            String opf = ((Element) container.getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path");
            String opfDir = dirOf(opf);
            Document pkg = parseXml(zip, opf);
            Map<String, String> hrefs = new HashMap<String, String>();
            String tocHref = null;
            NodeList items = pkg.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                String href = opfDir + item.getAttribute("href");
                hrefs.put(item.getAttribute("id"), href);
                // An NCX item replaces any nav item found earlier, while a nav item is taken only
                // if no table has been found yet.
                if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))
                        || (tocHref == null && item.getAttribute("properties").contains("nav"))) {
                    tocHref = href;
                }
            }
            Map<String, String> toc = new LinkedHashMap<String, String>();
            if (tocHref != null && zip.getEntry(tocHref) != null) {
                // Table targets are relative to the table's own folder, so the handler is given
                // that folder.
                NavMapHandler handler = new NavMapHandler(dirOf(tocHref));
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                InputStream in = zip.getInputStream(zip.getEntry(tocHref));
                try {
                    factory.newSAXParser().parse(in, handler);
                } finally {
                    in.close();
                }
                for (HashMap<String, String> point : handler.getNavList()) {
                    String src = point.get("src");
                    if (StringUtil.isEmpty(src)) {
                        continue;
                    }
                    // A fragment such as "c1.xhtml#s2" is cut off, so several table entries
                    // pointing into one file collapse into its first title.
                    int hash = src.indexOf('#');
                    String file = normalize(hash >= 0 ? src.substring(0, hash) : src);
                    if (!toc.containsKey(file)) {
                        toc.put(file, point.get("title") == null ? "" : point.get("title"));
                    }
                }
            }
            // Fallback when there is no table or no usable entry: spine order, titled by spine
            // position ("1", "2", ...), so an itemref with an unknown idref leaves a gap in the
            // numbers.
            if (toc.isEmpty()) {
                NodeList refs = pkg.getElementsByTagNameNS("*", "itemref");
                for (int i = 0; i < refs.getLength(); i++) {
                    String href = hrefs.get(((Element) refs.item(i)).getAttribute("idref"));
                    if (href != null) {
                        toc.put(normalize(href), String.valueOf(i + 1));
                    }
                }
            }
            int index = 0;
            // The LinkedHashMap keeps table order, and offsets count up from 0 in step with
            // chapterFiles.
            for (Map.Entry<String, String> e : toc.entrySet()) {
                ChapterItem item = new ChapterItem();
                item.setBookId(book != null ? book.getBookID() : null);
                item.setChapterName(e.getValue());
                item.setOffset(index++);
                result.add(item);
                chapterFiles.add(e.getKey());
            }
        } finally {
            zip.close();
        }
        return result;
    }

    /** The XHTML of a chapter's content file. */
    public String getChapterContent(int index) throws Exception {
        // An index outside the last parse throws; a null from unpackEntry gives "".
        byte[] bytes = ZipUtil.unpackEntry(new File(path), chapterFiles.get(index));
        return bytes == null ? "" : new String(bytes, "UTF-8");
    }

    /** Copies a picture that a chapter refers to out of the archive; its file path, or null. */
    public String extractImage(int chapterIndex, String src, File dir) throws Exception {
        // src is resolved against the chapter file's folder; for example chapter
        // "OEBPS/text/c1.xhtml" with "../img/a.png" gives "OEBPS/img/a.png".
        String entryName = normalize(dirOf(chapterFiles.get(chapterIndex)) + src);
        // The hash of the archive path keeps pictures of different books apart in one folder, and
        // an existing file is reused instead of unpacked again.
        File out = new File(dir, Integer.toHexString(path.hashCode()) + "_" + entryName.replace('/', '_'));
        if (out.exists()) {
            return out.getAbsolutePath();
        }
        dir.mkdirs();
        return ZipUtil.unpackEntry(new File(path), entryName, out) ? out.getAbsolutePath() : null;
    }

    public int[] getImageSize(String imagePath) {
        return measureImage(imagePath);
    }

    /** Width and height of an image file, without decoding it. */
    public static int[] measureImage(String imagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        // A file that cannot be decoded leaves the sizes negative, and they are clamped to 0 here.
        return new int[]{Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0)};
    }

    /** Decodes an image file no larger than needed for the given bounds. */
    public Bitmap getBitmap(String imagePath, int maxWidth, int maxHeight) {
        int[] size = measureImage(imagePath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // Doubles the sample size while another halving would still reach the bound. Example:
        // width 4000, maxWidth 1000 gives 2 (2000), then 4 (1000), then stops at 8 (500), so it
        // decodes 1000 wide. A bound of 0 or less is ignored.
        while ((maxWidth > 0 && size[0] / (opts.inSampleSize * 2) >= maxWidth)
                || (maxHeight > 0 && size[1] / (opts.inSampleSize * 2) >= maxHeight)) {
            opts.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(imagePath, opts);
    }

    private static Document parseXml(ZipFile zip, String name) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing lets lookups with the "*" namespace match both prefixed and
        // unprefixed tags.
        factory.setNamespaceAware(true);
        InputStream in = zip.getInputStream(zip.getEntry(name));
        try {
            return factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    private static String dirOf(String name) {
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(0, slash + 1) : "";
    }

    /** Resolves "." and ".." steps of a path inside the archive. */
    private static String normalize(String name) {
        // Example: "OEBPS/text/../img/./a.png" becomes "OEBPS/img/a.png"; a ".." at the top is
        // dropped and empty segments vanish.
        List<String> parts = new ArrayList<String>();
        for (String p : name.split("/")) {
            if (p.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (p.length() > 0 && !p.equals(".")) {
                parts.add(p);
            }
        }
        return String.join("/", parts);
    }
}
