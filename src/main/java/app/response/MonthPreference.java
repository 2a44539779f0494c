package app.response;

import java.io.Serializable;

/** The reading preference of the month: its big tag type. */
public class MonthPreference implements Serializable {

    private static final long serialVersionUID = 1L;

    private int bigTagType;

    public int getBigTagType() {
        return bigTagType;
    }
}
