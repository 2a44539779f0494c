/*
 * Holds five independent boolean flags of a group row, each with a plain getter and setter. A new
 * instance starts with all five false, the Java default for boolean fields.
 */
package app.ui.holder;

/** The state of a group row: whether it is checked, expanded, current, highlighted or finished. */
public class GroupState {

    /**
     * Nothing here keeps the flags consistent with each other, so any rule between them, such as
     * only one current group, must be enforced by the caller.
     */
    private boolean checked;

    private boolean expanded;

    private boolean current;

    private boolean highlighted;

    private boolean finished;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
