// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): nothing is synthesized; result codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
