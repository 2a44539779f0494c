package loader;

/** Which comment list a comment page shows: its tab, in the book club or the special topics. */
public abstract class CommentLoader {

    protected final int tab;

    protected CommentLoader(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }

    /** Whether the list is the hot comments rather than the newest. */
    public abstract boolean isHot();
}
