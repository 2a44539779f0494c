// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served): no ad is ever filled; whether app downloads ask first.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    NOConfirm
}
