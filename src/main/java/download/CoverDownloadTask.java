/*
 * Loads a bitmap from a cache file, first downloading the URL into that file when it is absent or
 * empty, then decodes it downsampled by a power of two. The target width comes from setImageWidth,
 * else from the ImageView's current width, else no downsampling is done. A file that does not
 * decode is deleted and run throws.
 */
package download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ImageDownloadTask;

import java.io.File;

/**
 * Loads an image (a cover, an icon, a banner): from its cache file when there is one, else from
 * the URL into the cache file; decoded no wider than the image width asks. The bitmap goes to
 * onSuccess.
 */
public class CoverDownloadTask extends BaseRoboAsyncTask<Bitmap> {

    private final String url;
    private final String savePath;
    private String uuid;
    private int imageWidth;
    private ImageView iv;

    public CoverDownloadTask(Context context, String url, String savePath) {
        super(context);
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    protected Bitmap run() throws Exception {
        File file = new File(savePath);
        if (!file.exists() || file.length() == 0) {
            ImageDownloadTask.download(url, file, null);
        }
        // A view that is not laid out yet reports width 0, which skips downsampling and decodes at
        // full size.
        int width = imageWidth > 0 ? imageWidth : (iv != null ? iv.getWidth() : 0);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (width > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(savePath, opts);
            // The sample doubles while the next halving still reaches the target, so the decoded
            // width never drops below it: outWidth 1000, width 300 gives 1 then 2 (500 ≥ 300), and
            // stops because 250 < 300.
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width) sample *= 2;
            // Fresh options turn inJustDecodeBounds off for the real decode and keep only the
            // chosen sample size.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(savePath, opts);
        if (bitmap == null) {
            // Deleting the file that does not decode makes the next run download it again rather
            // than re-reading it.
            file.delete();
            throw new Exception("not an image: " + url);
        }
        return bitmap;
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public CoverDownloadTask setIv(ImageView iv) {
        this.iv = iv;
        return this;
    }
}
