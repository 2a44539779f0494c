package com.pelverix.model;

/** A book of a user's public shelf: format 1 epub, 2 pdf, 3 txt, 4 online, 5 h5, 6 cartoon. */
public class ShelfBook extends Book {

    private static final long serialVersionUID = 1L;

    /** The shelf copy of a stored book, with all its fields. */
    public static ShelfBook of(Book book) {
        return kit.GsonUtil.getGson().fromJson(kit.GsonUtil.getGson().toJson(book), ShelfBook.class);
    }

    public void setId(String id) {
        setBookID(id);
    }

    public void setTitle(String title) {
        setBookTitle(title);
    }

    public void setImg(String img) {
        setBookCoverURL(img);
    }
}
