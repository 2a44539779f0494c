package entity;

import com.pelverix.model.Book;

/** A book as the BookEntry callers name it: a Book under this name. */
public class BookEntry extends Book {

    private static final long serialVersionUID = 1L;
}
