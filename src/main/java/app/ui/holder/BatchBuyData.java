package app.ui.holder;

/** The state of a choice row (a recharge tier, a batch to buy, a pay type): whether it is selected, and whether its tag shows. */
public class BatchBuyData {

    private boolean selected;

    private boolean showTag = true;

    public BatchBuyData(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowTag() {
        return showTag;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }
}
