// Stand-in for Umeng share (com.umeng.socialize, not served): nothing is shared and no one signs in; global switches.
package com.umeng.socialize;

public class Config {
    public static boolean isJumptoAppStore;
}
