// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served): no ad is ever filled; banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
