package types;

import app.constant.WritingStatusFilter;

/** The writing-status choice of a category page; the filter BookStoreApi takes. */
public class BookSortType extends WritingStatusFilter {

    public BookSortType(int writingStatus) {
        super(writingStatus);
    }
}
