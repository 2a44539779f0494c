/*
 * Pairs an image id and a label with a platform value from the UMeng SHARE_MEDIA enum, for use as
 * an adapter item. Nothing changes after construction.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareTarget implements AdapterItem {

    private int imgId;

    private String text;

    private SHARE_MEDIA shareType;

    public ShareTarget(int imgId, String text, SHARE_MEDIA shareType) {
        this.imgId = imgId;
        this.text = text;
        this.shareType = shareType;
    }

    public int getImgId() {
        return imgId;
    }

    public String getText() {
        return text;
    }

    /**
     * Leaves the image id at 0 and the text and share type null.
     */
    public ShareTarget() {

    }

    public SHARE_MEDIA getShareType() {
        return shareType;
    }
}
