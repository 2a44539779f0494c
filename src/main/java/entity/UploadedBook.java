package entity;

import com.pelverix.model.Book;

/** A book as the UploadedBook callers name it: a Book under this name. */
public class UploadedBook extends Book {

    private static final long serialVersionUID = 1L;
}
