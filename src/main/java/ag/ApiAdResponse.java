package ag;

import java.io.Serializable;

/**
 * The answer of the API ad service for one request: a code, the ad, the click-macro names to
 * replace in its click urls, and the app details of a download ad.
 */
public class ApiAdResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private ApiAd ad;
    private ApiAdClickMacros replace;
    private ApiAdApp adext;

    public int getCode() {
        return code;
    }

    public ApiAd getAd() {
        return ad;
    }

    public ApiAdClickMacros getReplace() {
        return replace;
    }

    public ApiAdApp getAdext() {
        return adext;
    }
}
