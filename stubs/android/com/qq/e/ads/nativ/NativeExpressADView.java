// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served): no ad is ever filled; the view of a filled native ad (none is ever made here).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private final AdData data;

    NativeExpressADView(Context context, AdData data) {
        super(context);
        this.data = data;
    }

    public void render() {
    }

    public void destroy() {
    }

    public AdData getBoundData() {
        return data;
    }
}
