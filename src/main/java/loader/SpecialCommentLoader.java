/*
 * A CommentLoader for the book-seeking topics. Instances come only from create, and the hot list
 * is the tab equal to EventRecord.Hot's value.
 */
package loader;

import types.EventRecord;

/** Comments of the book-seeking topics, per tab. */
public class SpecialCommentLoader extends CommentLoader {

    private SpecialCommentLoader(int tab) {
        super(tab);
    }

    @Override
    public boolean isHot() {
        return tab == EventRecord.Hot.getValue();
    }

    public static SpecialCommentLoader create(int tab) {
        return new SpecialCommentLoader(tab);
    }
}
