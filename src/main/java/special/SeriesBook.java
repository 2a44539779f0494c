package special;

import entity.ListBook;

/** A book of a series (book list), shown in the book rows. */
public class SeriesBook extends ListBook {

    private static final long serialVersionUID = 1L;
}
