/*
 * Holds wallet state: a gold count, a token string, a closed flag and a tag type, all read-only
 * here.
 */
package app.response;

import java.io.Serializable;

public class WalletInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int gold;
    private String token;
    private boolean isClose;
    /**
     * Starts at -1 rather than Java's default 0, so getBigTagType returns -1 until something
     * overwrites it.
     */
    private int bigTagType=-1;

    public int getBigTagType() {
        return bigTagType;
    }

    public boolean isClose() {
        return isClose;
    }

    public int getGold() {
        return gold;
    }

    public String getToken() {
        return token;
    }
}
