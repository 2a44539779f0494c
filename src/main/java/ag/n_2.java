package ag;

import java.io.Serializable;

/**
 * The answer of the API ad service for one request: a code, the ad, the click-macro names to
 * replace in its click urls, and the app details of a download ad.
 */
public class n_2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private i_2 ad;
    private k_2 replace;
    private j_2 adext;

    public int getCode() {
        return code;
    }

    public i_2 getAd() {
        return ad;
    }

    public k_2 getReplace() {
        return replace;
    }

    public j_2 getAdext() {
        return adext;
    }
}
