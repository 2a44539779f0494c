// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served): no ad is ever filled; the error a failed load reports.
package com.qq.e.comm.util;

public class AdError {
    /** The code this stand-in reports for every load: no ad to show. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** Posts onNoAD-style failure to the main thread, as the SDK answers loads asynchronously. */
    public static void postNoAd(final Callback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onNoAd(new AdError(NO_AD, "no ad filled (stand-in)"));
            }
        });
    }

    public interface Callback {
        void onNoAd(AdError error);
    }
}
