package holder;

/** The state of a category of the preference choice: whether it is chosen. */
public class PrcTagExtra {

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
