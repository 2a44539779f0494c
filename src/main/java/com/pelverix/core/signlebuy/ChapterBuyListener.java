/*
 * Events a chapter purchase view reports to its host: buy clicks with extra data in a Bundle,
 * preview, opening VIP, auto-buy toggles, count changes, single buy and batch download.
 * CartoonBuyView calls onBuyClick, onOpenVipClick, onAutoBuyChanged and onBatchDownloadClick.
 */
package com.pelverix.core.signlebuy;

import android.os.Bundle;
import android.view.View;

import com.pelverix.model.ChapterInfo;
import com.pelverix.model.RechargeOption;

public interface ChapterBuyListener {
    /**
     * 点击购买
     * @param view
     * @param chapterInfo
     * @param data
     */
    public void onBuyClick(View view, ChapterInfo chapterInfo, Bundle data);

    /**
     * 点击预览
     * @param view
     * @param option
     */
    public void onPreviewClick(View view, RechargeOption option);

    /**
     * 点击开通vip
     */
    public void onOpenVipClick(ChapterInfo chapterInfo);

    public void onAutoBuyChanged(boolean isChecked);

    public void onBuyCountChanged(int buyCount);

    public void onSingleBuyClick(View view, ChapterInfo chapterInfo, Bundle data);

    public void onBatchDownloadClick(ChapterInfo chapterInfo);
}
