// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served): no ad is ever filled; the data of a filled self-rendered ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    /** 2 = video. */
    int getAdPatternType();

    String getImgUrl();

    String getIconUrl();

    boolean isAppAd();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews);

    void bindMediaView(MediaView mediaView);

    void setNativeAdEventListener(NativeADEventListener listener);

    void destroy();
}
