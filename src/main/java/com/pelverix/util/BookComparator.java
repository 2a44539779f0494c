package com.pelverix.util;

import com.pelverix.model.Book;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Shelf order by the user's sort type: 1 by title, 2 by the book's last update, 3 by the time it
 * was added; 4 (and any other) by the last read, most recent first.
 */
public class BookComparator implements Comparator<Book> {

    private final int sortType;
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public BookComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(Book a, Book b) {
        switch (sortType) {
            case 1:
                return collator.compare(a.getBookTitle() == null ? "" : a.getBookTitle(),
                        b.getBookTitle() == null ? "" : b.getBookTitle());
            case 2:
                return Long.compare(b.convertToLongByBookLastUpdateTime(), a.convertToLongByBookLastUpdateTime());
            case 3:
                return Long.compare(b.getDownloadTime(), a.getDownloadTime());
            default:
                return Long.compare(b.getLastReadTime(), a.getLastReadTime());
        }
    }
}
