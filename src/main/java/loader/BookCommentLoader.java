package loader;

/** Comments on a book, per tab of its comment page. */
public class BookCommentLoader extends CommentLoader {

    private BookCommentLoader(int tab) {
        super(tab);
    }

    public static BookCommentLoader create(int tab) {
        return new BookCommentLoader(tab);
    }
}
