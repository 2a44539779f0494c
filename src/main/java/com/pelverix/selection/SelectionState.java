package com.pelverix.selection;

/** Whether a row is selected, and whether its selection mark shows. */
public class SelectionState {

    private boolean selected;

    private boolean visible;

    public SelectionState(boolean selected, boolean visible) {
        this.selected = selected;
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Flips the selection. */
    public void toggle() {
        selected = !selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
