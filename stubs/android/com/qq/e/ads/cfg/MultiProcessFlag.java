// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served): no ad is ever filled; process setting.
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
    public static void setMultiProcess(boolean multiProcess) {
    }
}
