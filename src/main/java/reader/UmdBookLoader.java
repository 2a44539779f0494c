/*
 * Loads a local UMD book: resetPosition parses the whole file and copies each chapter's title,
 * offset and length into the reader's chapter list, tagged with the book's id; getChapterText
 * finds the chapter by index in the parsed book and has it produce the text.
 */
package reader;

import android.content.Context;

import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;

import java.io.File;
import java.util.ArrayList;

import app.reader.LocalBookLoader;
import umd.UmdBook;
import umd.UmdChapter;
import umd.UmdParser;

/** A local .umd book: its chapters and text, read by UmdParser. */
public class UmdBookLoader extends LocalBookLoader {

    private final String filePath;
    private UmdBook umdBook = null;

    public UmdBookLoader(Context context, ReaderStyle style, ReadRecord record, String filePath, Book book) {
        super(context, style, record, book);
        this.filePath = filePath;
    }

    @Override
    public void resetPosition() throws Exception {
        umdBook = new UmdParser().parse(new File(filePath));
        ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
        for (UmdChapter c : umdBook.getChapterIndex().chapters) {
            ChapterItem item = new ChapterItem();
            item.setBookId(book.getBookID());
            item.setChapterName(c.title);
            item.setOffset(c.offset);
            item.setLength(c.length);
            list.add(item);
        }
        chapters = list;
    }

    @Override
    public String getChapterText(int chapterIndex) throws Exception {
        if (umdBook == null) {
            // Text asked for before any parse triggers one, which also rebuilds the chapter list.
            resetPosition();
        }
        // Indexes match the chapter list, which was built in the parsed order.
        return umdBook.getText(umdBook.getChapterIndex().chapters.get(chapterIndex));
    }
}
