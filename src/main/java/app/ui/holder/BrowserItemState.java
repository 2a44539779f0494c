/*
 * Holds the mutable selection and imported flags for one file-browser row. FileBrowserHolder shows
 * selected in its checkbox and sets imported on each bind, clearing selected for imported files.
 */
package app.ui.holder;

public class BrowserItemState {
    private boolean selected = false;//是否选中

    private boolean imported = false;//是否已导入

    public BrowserItemState() {
    }

    public BrowserItemState(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }
}
