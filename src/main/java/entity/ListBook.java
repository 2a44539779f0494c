package entity;

/** A book of a list: a Book under this name. */
public class ListBook extends com.pelverix.model.Book {

    private static final long serialVersionUID = 1L;
}
