/*
 * Runs as a BaseRoboAsyncTask in steps. onPreExecute shows the progress view and run decodes the
 * picture subsampled. onSuccess hands the bitmap to onBitmapLoaded, and onException hides the
 * progress view before passing the error to the base class. Subclasses show the bitmap by
 * overriding onBitmapLoaded and calling it to hide the progress view.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Decodes a picture file scaled down to about the given size, showing a progress view meanwhile.
 */
public class BitmapLoadTask extends com.pelverix.base.BaseRoboAsyncTask<Object> {

    private final View target;
    private final View progress;
    private final String path;
    private final int maxWidth;
    private final int maxHeight;

    public BitmapLoadTask(Context context, View target, View progress, String path, int maxWidth, int maxHeight) {
        super(context);
        this.target = target;
        this.progress = progress;
        this.path = path;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onPreExecute() throws Exception {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object run() throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the width and height, without pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while halving once more keeps a side at or above its bound, so at
        // least one side stays at or above its bound. For example, 4000x3000 into 1000x1000 gives
        // sample 4 and a 1000x750 picture. A zero or negative bound keeps sample 1.
        while (maxWidth > 0 && maxHeight > 0 && (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            // A file that does not decode becomes an error, so onException hides the progress
            // view.
            throw new java.io.IOException("cannot decode " + path);
        }
        return bitmap;
    }

    @Override
    protected void onSuccess(Object data) throws Exception {
        onBitmapLoaded((Bitmap) data);
    }

    protected void onBitmapLoaded(Bitmap result) throws Exception {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        super.onException(e);
    }
}
