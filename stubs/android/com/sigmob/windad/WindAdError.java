// Stand-in for the Sigmob ad SDK (com.sigmob.windad, not served): no ad is ever filled; why a load or play failed.
package com.sigmob.windad;

public class WindAdError {
    /** No ad to show: what every load reports here. */
    public static final WindAdError ERROR_AD_NOT_READY = new WindAdError(600100);

    private final int errorCode;

    private WindAdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
