package entity;

import com.pelverix.model.Book;

/** A book as the BookEntity callers name it: a Book under this name. */
public class BookEntity extends Book {

    private static final long serialVersionUID = 1L;
}
