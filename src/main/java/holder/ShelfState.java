package holder;

/** The state of a shelf row: whether the shelf is being edited, and whether the row is selected. */
public class ShelfState {

    private boolean editMode;

    private boolean selected;

    public ShelfState(boolean editMode, boolean selected) {
        this.editMode = editMode;
        this.selected = selected;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
