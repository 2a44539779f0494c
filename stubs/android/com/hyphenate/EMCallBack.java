// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): result callback.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    default void onProgress(int progress, String status) {
    }
}
