package app.ui.holder;

/**
 * The state of a row of a book list: whether the list is being edited (editable) and whether the
 * row is selected (checked).
 */
public class BookListViewHolder {

    private boolean editMode;

    private boolean selected;

    public BookListViewHolder() {
        this(false, false);
    }

    public BookListViewHolder(boolean selected) {
        this(false, selected);
    }

    public BookListViewHolder(boolean editMode, boolean selected) {
        this.editMode = editMode;
        this.selected = selected;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditable() {
        return editMode;
    }

    public void setEditable(boolean editable) {
        this.editMode = editable;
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
}
