// Stand-in for android-gif-drawable (pl.droidsonroids.gif; the served AAR needs its native library): an ImageView for GifDrawables; an image file's URI is shown as a GifDrawable, others as ImageView shows them.
package pl.droidsonroids.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            try {
                setImageDrawable(new GifDrawable(uri.getPath()));
                return;
            } catch (IOException e) {
                // not an image: ImageView tries it
            }
        }
        super.setImageURI(uri);
    }
}
