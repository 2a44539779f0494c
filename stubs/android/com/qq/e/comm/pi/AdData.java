// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served): no ad is ever filled; the data of a filled native ad.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();
}
