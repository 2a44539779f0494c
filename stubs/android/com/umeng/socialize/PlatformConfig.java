// Stand-in for Umeng share (com.umeng.socialize, not served): nothing is shared and no one signs in; platform keys.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }
}
