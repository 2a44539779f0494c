/*
 * Mutable pair of show and click counters, used by AdCountRecorder as the entry for one key; both
 * start at 0 and have no bounds checks.
 */
package ad.model;

import java.io.Serializable;

public class AdCountItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int showCount;

    private int clickCount;

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

}
