// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): nothing is synthesized; engine start result.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
