package app.reader;

import android.content.Context;

import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;

import java.util.ArrayList;

/**
 * A local book file (txt, epub, umd) whose chapters resetPosition reads at once: initSizes reads
 * them, then loads the saved chapter (clamped into the list) and its neighbours.
 */
public abstract class LocalBookLoader extends PageLayoutManager {

    protected LocalBookLoader(Context context, ReaderStyle style, ReadRecord record, Book book) {
        super(context, style, record, book);
    }

    @Override
    public void initSizes() throws Exception {
        resetPosition();
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        int idx = Math.max(0, Math.min(position.getChapterIndex(), chapters.size() - 1));
        loadChapter(true, idx);
        if (idx + 1 < chapters.size()) {
            loadChapter(true, idx + 1);
        }
        if (idx > 0) {
            loadChapter(true, idx - 1);
        }
    }

    /** Plain text: one paragraph a line, long lines laid out in pieces of 2000 characters. */
    @Override
    public ArrayList<BaseContent> splitChapter(String content, int chapterIndex) throws Exception {
        ArrayList<BaseContent> list = new ArrayList<BaseContent>();
        for (String p : (content == null ? "" : content).split("\r\n|\r|\n")) {
            for (int start = 0; start < p.length(); start += 2000) {
                addIndentedParagraph(list, p.substring(start, Math.min(p.length(), start + 2000)));
            }
        }
        return list;
    }
}
