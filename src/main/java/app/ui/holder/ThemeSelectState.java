/*
 * Holds whether one theme choice is selected; ThemeItemHolder reads it to show or hide its
 * overlay.
 */
package app.ui.holder;

public class ThemeSelectState {

    private boolean selected;

    public ThemeSelectState(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
