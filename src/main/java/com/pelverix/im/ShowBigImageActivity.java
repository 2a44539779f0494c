/*
 * Shows one full-screen image. It uses a local file Uri whose path exists, otherwise a chat
 * message's attachment that it downloads, otherwise a default drawable. The download is expected
 * in a temp file beside localUrl, renamed into place on success and deleted on failure, while a
 * dialog shows the percentage. Tapping the image or pressing back closes the screen without an
 * exit animation, and back sets RESULT_OK only after a downloaded image is on screen.
 */
package com.pelverix.im;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import loader.BitmapLoadTask;

import com.core.sdk.core.ActionBarConfig;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.ImageUtils;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import java.io.File;

public class ShowBigImageActivity extends SupperActivity {

    private ProgressDialog progressDialog;
    private PhotoView photoView;

    /**
     * Final path of a downloaded attachment; downloadImage builds the temp path from it.
     */
    private String localUrl;

    /**
     * Assigned by the download callback after decoding at screen size.
     */
    private Bitmap bitmap;
    /**
     * True only once a downloaded image is shown; onBackPressed uses it to set RESULT_OK.
     */
    private boolean isImageLoaded;

    private int defaultImageRes = R.drawable.ic_advert_default;

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("查看图片");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_show_big_image;
    }

    /**
     * For images already on disk; onCreate treats the Uri's path as a file path.
     */
    public static Intent newUriIntent(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setClass(context, ShowBigImageActivity.class);
        intent.putExtra("uri", uri);
        return intent;
    }

    /**
     * localUrl must come with messageId, since the download's temp and final paths derive from it.
     */
    public static Intent newMessageIntent(Context context, String messageId, String localUrl) {
        Intent intent = new Intent();
        intent.setClass(context, ShowBigImageActivity.class);
        intent.putExtra("messageId", messageId);
        intent.putExtra("localUrl", localUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoView = (PhotoView) findViewById(R.id.image);
        // The transition name lets a shared-element transition from the caller land on this view.
        ViewCompat.setTransitionName(photoView, "detail:full:image");
        ProgressBar loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
        Uri uri = getIntent().getParcelableExtra("uri");
        localUrl = getIntent().getExtras().getString("localUrl");
        String messageId = getIntent().getExtras().getString("messageId");

        // A Uri only wins if its path exists as a file; otherwise the message id is tried, then
        // the default drawable.
        if (uri != null && new File(uri.getPath()).exists()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            if (bitmap == null) {
                loadLocalImage(photoView, loadLocalPb, uri.getPath(), screenWidth, screenHeight);
            } else {
                photoView.setImageBitmap(bitmap);
            }

        } else if (messageId != null) {
            downloadImage(messageId);

        } else {
            photoView.setImageResource(defaultImageRes);
        }




        // A tap closes the screen without setting a result.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * load local image
     */
    private void loadLocalImage(PhotoView photoView, ProgressBar loadLocalPb, String path, int screenWidth, int screenHeight) {
        // The task is given the screen size. Success passes the decoded Bitmap to onBitmapLoaded,
        // which puts it on the activity's photoView, and an exception shows the default drawable.
        new BitmapLoadTask(this, photoView, loadLocalPb, path, screenWidth, screenHeight) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                onBitmapLoaded((Bitmap) data);
            }

            @Override
            protected void onBitmapLoaded(Bitmap result) throws Exception {
                super.onBitmapLoaded(result);
                ShowBigImageActivity.this.photoView.setImageBitmap(result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ShowBigImageActivity.this.photoView.setImageResource(defaultImageRes);
            }
        }.execute();
    }

    /**
     * download image
     *
     * @param messageId
     */
    private void downloadImage(String messageId) {

        String downloadingText = getResources().getString(R.string.Download_the_pictures);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(downloadingText);
        progressDialog.show();
        File file = new File(localUrl);
        // The temp file sits beside the final one, for example /a/b/img.jpg gives
        // /a/b/temp_img.jpg.
        final String tempPath = file.getParent() + "/temp_" + file.getName();
        EMCallBack callback = new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        File temp = new File(tempPath);
                        // Renamed first so the decode below reads the final path.
                        temp.renameTo(new File(localUrl));
                        // show original pic
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        int screenHeight = metrics.heightPixels;
                        // A null decode shows the default drawable and leaves isImageLoaded false.
                        bitmap = ImageUtils.decodeScaleImage(localUrl, screenWidth, screenHeight);

                        if (bitmap == null) {
                            photoView.setImageResource(defaultImageRes);
                        } else {
                            photoView.setImageBitmap(bitmap);
                            isImageLoaded = true;
                        }
                        // Dismissed only while the activity is alive, so the dialog is not
                        // dismissed from a window that is already gone.
                        if (!isFinishing() && !isDestroyed() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onError(int error, String msg) {
                // Removes any partial temp file so no half download stays on disk.
                File tempFile = new File(tempPath);
                if (tempFile.exists() && tempFile.isFile()) {
                    tempFile.delete();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            photoView.setImageResource(defaultImageRes);
                            progressDialog.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onProgress(final int progress, String status) {
                // The message is the prefix followed by the percent, for example progress 40 shows
                // the prefix plus "40%".
                final String progressPrefix = getResources().getString(R.string.Download_the_pictures_new);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            progressDialog.setMessage(progressPrefix + progress + "%");
                        }
                    }
                });
            }
        };

        EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
        // The callback is attached before the download starts, so no status update is missed.
        message.setMessageStatusCallback(callback);
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    @Override
    public void onBackPressed() {
        if (isImageLoaded) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

}
