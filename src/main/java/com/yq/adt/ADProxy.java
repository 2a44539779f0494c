package com.yq.adt;

/**
 * Joins a created ad runnable with its callback.
 */
public class ADProxy {
    private static final ADProxy INSTANCE = new ADProxy();

    public static ADProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the callback (when given) on the runnable and returns it; a null runnable stays null.
     */
    public ADRunnable bind(ADRunnable ad, ADCallback adCallback) {
        if (ad != null && adCallback != null) {
            ad.setCallback(adCallback);
        }
        return ad;
    }
}
