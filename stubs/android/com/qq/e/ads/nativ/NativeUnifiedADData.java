// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served): no ad is ever filled; the data of a filled self-rendered ad.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    /** 2 = video. */
    int getAdPatternType();
}
