/*
 * Declares how PagePositionRecord observers are registered for all books or for one book id, and
 * how they are removed, cleared or cancelled by book id.
 */
package app.reader;

import com.pelverix.model.PagePositionRecord;

public interface ChapterCallbackHub {

    public void addGlobalListener(PagePositionRecord observer);

    public void addBookListener(String bookId, PagePositionRecord observer);

    public void removeBookListeners(String bookId);

    public void removeBookListener(String bookId, PagePositionRecord observer);

    public void clearBook(String bookId);

    public void cancelBook(String bookId);

}
