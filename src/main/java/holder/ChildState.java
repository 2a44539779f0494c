package holder;

/**
 * The state of a chapter row of the batch download list: whether it is selected (checked), is the
 * chapter being read (highlighted), is downloaded already, or may not be selected.
 */
public class ChildState {

    private boolean selected;

    private final boolean highlighted;

    private boolean downloaded;

    private boolean unselectable;

    public ChildState(boolean selected, boolean highlighted, boolean downloaded) {
        this.selected = selected;
        this.highlighted = highlighted;
        this.downloaded = downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isUnselectable() {
        return unselectable;
    }

    public void setUnselectable(boolean unselectable) {
        this.unselectable = unselectable;
    }
}
