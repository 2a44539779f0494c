package holder;

/** How a cell of the library's category grid is spaced: a gap above it, a gap below it. */
public class ItemStyle {

    private final boolean topSpace;

    private final boolean bottomSpace;

    public ItemStyle(boolean topSpace, boolean bottomSpace) {
        this.topSpace = topSpace;
        this.bottomSpace = bottomSpace;
    }

    public boolean isTopSpace() {
        return topSpace;
    }

    public boolean isBottomSpace() {
        return bottomSpace;
    }
}
