package loader;

/** Comments of the book-seeking topics, per tab. */
public class SpecialCommentLoader extends CommentLoader {

    private SpecialCommentLoader(int tab) {
        super(tab);
    }

    public static SpecialCommentLoader create(int tab) {
        return new SpecialCommentLoader(tab);
    }
}
