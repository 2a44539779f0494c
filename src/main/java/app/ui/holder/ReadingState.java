/*
 * A per-item flag recording whether a book was added to the shelf.
 */
package app.ui.holder;

public class ReadingState{

    private boolean added;

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
