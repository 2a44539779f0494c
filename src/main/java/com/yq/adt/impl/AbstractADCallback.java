package com.yq.adt.impl;

/**
 * What an ad runnable reports: a fill, an exposure, a click, a close, a failure or a dislike.
 */
public interface AbstractADCallback {

    void onAdPresent(PresentModel model);

    void onAdFailed(FailModel model);

    void onAdClick(ClickModel model);

    void onAdDismissed(DismissModel model);

    default void onDisLike(PresentModel model) {
    }

    default void onADExposed(PresentModel model) {
    }
}
