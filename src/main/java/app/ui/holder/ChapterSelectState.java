package app.ui.holder;

/** The state of a chapter row of a table of contents: whether it is the chapter being read, and whether its divider shows. */
public class ChapterSelectState {

    private boolean selected;

    private final boolean dividerVisible;

    public ChapterSelectState(boolean selected, boolean dividerVisible) {
        this.selected = selected;
        this.dividerVisible = dividerVisible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }
}
