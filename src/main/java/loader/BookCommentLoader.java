package loader;

import types.AdBookItem;

/** Comments on a book, per tab of its comment page. */
public class BookCommentLoader extends CommentLoader {

    private BookCommentLoader(int tab) {
        super(tab);
    }

    @Override
    public boolean isHot() {
        return tab == AdBookItem.Hot.getValue();
    }

    public static BookCommentLoader create(int tab) {
        return new BookCommentLoader(tab);
    }
}
