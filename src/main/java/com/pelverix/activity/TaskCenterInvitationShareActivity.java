/*
 * Lists share targets above a footer that shows a QR code of the invite link passed in the
 * "shareContent" extra. Tapping a target loads a title, text and the QR bitmap into ShareHelper
 * and shares them to that target's media. Activity results are forwarded to UMShareAPI. On
 * destroy, the adapter is released and the QR bitmap is recycled after the image view lets go of
 * it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.adapter.TaskCenterShareAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.ShareTarget;
import com.pelverix.util.FileUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import roboguice.inject.InjectView;

public class TaskCenterInvitationShareActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_tc_share_list)
    ListView shareList;
    private ImageView qrCodeImage;
    private TaskCenterShareAdapter adapter;
    private String shareContent;
    private ShareHelper shareHelper;
    private Bitmap qrBitmap;

    @Override
    protected int getContentView() {
        return R.layout.act_tc_share;
    }


    public static Intent createIntent(Context context, String qrCodeURL) {
        Intent intent = new Intent(context, TaskCenterInvitationShareActivity.class);
        intent.putExtra("shareContent", qrCodeURL);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("分享");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TaskCenterShareAdapter(this);
        // createFooterView assigns qrCodeImage, which readShareContent uses, so the footer must be
        // built before readShareContent runs. It is added before setAdapter as well.
        shareList.addFooterView(createFooterView());
        shareList.setAdapter(adapter);
        shareList.setOnItemClickListener(this);

        shareHelper = new ShareHelper(this);
        addShareItems(adapter);
        readShareContent();
    }

    private void readShareContent() {
        Intent intent = getIntent();
        shareContent = intent.getStringExtra("shareContent");
        // Builds a 300-pixel square code. Missing content yields a null bitmap, which leaves the
        // image view empty.
        qrBitmap = createQrBitmap(shareContent, 300);
        qrCodeImage.setImageBitmap(qrBitmap);
    }

    /** The invite link as a QR code, black on white; null when there is no link. */
    private static Bitmap createQrBitmap(String content, int size) {
        if (content == null || content.length() == 0) return null;
        try {
            // The matrix is exactly size by size, so each module maps one-to-one onto a pixel of
            // the RGB_565 bitmap.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }

    private View createFooterView() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.act_tc_share_footview, null);
        qrCodeImage = (ImageView) footerView.findViewById(R.id.act_tc_share_qr_code_img);
        return footerView;
    }

    /** The Umeng targets, in the invitation list and in every ShareHelper panel without its own WeChat pair. */
    static void addShareItems(MyBaseAdapter<ShareTarget, Void> adapter) {
        adapter.addItem(new ShareTarget(R.drawable.umeng_socialize_qq, "QQ", SHARE_MEDIA.QQ), null);
        adapter.addItem(new ShareTarget(R.drawable.umeng_socialize_qzone, "QQ空间", SHARE_MEDIA.QZONE), null);
        adapter.addItem(new ShareTarget(R.drawable.umeng_socialize_sina, "新浪微博", SHARE_MEDIA.SINA), null);

        // When isOverseas returns true the two WeChat targets are skipped, leaving three targets
        // in the list.
        if (!FileUtil.isOverseas()) {
            adapter.addItem(new ShareTarget(R.drawable.umeng_socialize_wechat, "微信", SHARE_MEDIA.WEIXIN), null);
            adapter.addItem(new ShareTarget(R.drawable.umeng_socialize_wxcircle, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE), null);
        }
    }

    /**
     * The image view is cleared before recycling so it never draws a recycled bitmap.
     */
    private void recycleQrBitmap() {
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrCodeImage.setImageBitmap(null);
            qrBitmap.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) adapter.destory();
        recycleQrBitmap();
        shareHelper.release2();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) return;
        // The footer comes after all items, so a position equal to the item count is the footer
        // row and is ignored.
        if (position == adapter.getCount()) {
            return;
        }
        if (adapter.getItem(position).getData() == null) {
            return;
        }
        ShareTarget shareTarget = adapter.getItem(position).getData();
        SHARE_MEDIA media = shareTarget.getShareType();
        // Sina gets the link as its title and empty text. Every other target gets the fixed invite
        // title with the link as its text.
        if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            shareHelper.setBitmapShare("邀请好友加代金券", shareContent, qrBitmap);
        } else if (media == SHARE_MEDIA.SINA) {
            shareHelper.setBitmapShare(shareContent, "", qrBitmap);
        } else {
            shareHelper.setBitmapShare("邀请好友加代金券", shareContent, qrBitmap);
        }
        shareHelper.shareWithOptions(media);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK can finish the share flow it launched from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
