package reader;

import android.content.Context;

import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;

import java.io.File;
import java.util.ArrayList;

import app.reader.BaseContent;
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
            resetPosition();
        }
        return umdBook.getText(umdBook.getChapterIndex().chapters.get(chapterIndex));
    }

    @Override
    public ArrayList<BaseContent> splitChapter(String content, int chapterIndex) throws Exception {
        ArrayList<BaseContent> list = new ArrayList<BaseContent>();
        for (String p : (content == null ? "" : content).split("\r\n|\r|\n")) {
            for (int start = 0; start < p.length(); start += 2000) {
                addIndentedParagraph(list, p.substring(start, Math.min(p.length(), start + 2000)));
            }
        }
        if (list.isEmpty()) {
            addIndentedParagraph(list, "　　");
        }
        return list;
    }
}
