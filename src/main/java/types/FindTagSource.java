package types;

/**
 * The books found by the find-tag tool (找书神器) for the tags chosen there: the list that shows
 * the chosen tags and 重置. A tag's own list (ACTION_BOOK_TAG) is a TagTarget.
 */
public class FindTagSource {
}
