/*
 * Lazily builds one shared Picasso instance from the context stored by init, and sends every image
 * load and cancellation through it; init must run first, or get throws IllegalStateException.
 */
package com.yq.adt;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PicassoUtil {

    private static volatile Context mCtx;
    static volatile Picasso singleton = null;

    /**
     * Only affects the instance if called before the first get; later calls never rebuild it.
     */
    public static void init(Context context) {
        mCtx = context;
    }

    public static Picasso get() {
        if (singleton == null) {
            // Double-checked locking: the volatile field lets threads skip the lock once built,
            // and the second null check stops two threads both building one.
            synchronized (Picasso.class) {
                if (singleton == null) {
                    if (mCtx == null) {
                        throw new IllegalStateException("context == null");
                    }
                    // No memory cache, and RGB_565 bitmaps take two bytes per pixel rather than
                    // four.
                    Picasso.Builder builder = new Picasso.Builder(mCtx).memoryCache(Cache.NONE).defaultBitmapConfig(Bitmap.Config.RGB_565);
                    singleton = builder.build();
                }
            }
        }
        return singleton;
    }


    public static void show(ImageView imageView, String url) {
        get().load(url).into(imageView);
    }

    public static void show(ImageView imageView, String url, Callback callback) {
        get().load(url).into(imageView, callback);
    }

    public static void show(ImageView imageView, String url, int width, int height) {
        get().load(url).resize(width, height).centerCrop().into(imageView);
    }

    public static void show(ImageView imageView, String url, int width, int height, Callback callback) {
        get().load(url).resize(width, height).centerCrop().into(imageView, callback);
    }

    public static void cancelRequest(ImageView imageView) {
        get().cancelRequest(imageView);
    }
}
