package catalog;

import com.pelverix.model.Book;

/** A book as the CatalogBook callers name it: a Book under this name. */
public class CatalogBook extends Book {

    private static final long serialVersionUID = 1L;
}
