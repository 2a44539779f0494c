package com.solnevik.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that fits its bitmap to the view (base matrix) and lets a subclass zoom and pan it
 * (support matrix), always keeping the image on screen: centred while smaller than the view,
 * edge to edge otherwise.
 */
public abstract class ImageViewTouchBase extends ImageView {
    /** The largest zoom is this many times the scale that shows the bitmap pixel for pixel. */
    private static final float MAX_ZOOM_FACTOR = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RotateBitmap mBitmapDisplayed;
    private float mMaxZoom = 1f;
    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        init();
    }

    /** Called once from the constructor; subclasses set up their gesture handling here. */
    protected void init() {
    }

    /** Called after each zoom with the new scale. */
    protected void onZoom(float scale) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            mOnLayoutRunnable = null;
            r.run();
        } else if (changed && mBitmapDisplayed != null) {
            setBaseMatrix(mBitmapDisplayed, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        setImageRotateBitmapReset(new RotateBitmap(bitmap, rotation), reset);
    }

    /**
     * Shows the bitmap (already set as this view's drawable) fitted to the view; reset drops the
     * current zoom and pan. Before the view has a size this waits for its layout.
     */
    public void setImageRotateBitmapReset(final RotateBitmap bitmap, final boolean reset) {
        if (getWidth() <= 0) {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageRotateBitmapReset(bitmap, reset);
                }
            };
            return;
        }
        mBitmapDisplayed = bitmap;
        if (bitmap != null && bitmap.getBitmap() != null) {
            setBaseMatrix(bitmap, mBaseMatrix);
            mMaxZoom = Math.max(1f, Math.max(bitmap.getWidth() / (float) getWidth(),
                    bitmap.getHeight() / (float) getHeight()) * MAX_ZOOM_FACTOR);
        } else {
            mBaseMatrix.reset();
            mMaxZoom = 1f;
        }
        if (reset) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    private void setBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float vw = getWidth(), vh = getHeight();
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        matrix.reset();
        float scale = Math.min(Math.min(vw / w, 2f), Math.min(vh / h, 2f));
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((vw - w * scale) / 2f, (vh - h * scale) / 2f);
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    /** The current zoom, 1 = fitted. */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /** Keeps the image on screen: centred along an axis where it is smaller than the view. */
    protected void center() {
        if (mBitmapDisplayed == null || mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(), mBitmapDisplayed.getBitmap().getHeight());
        getImageViewMatrix().mapRect(rect);
        mSuppMatrix.postTranslate(centerDelta(rect.left, rect.right, getWidth()), centerDelta(rect.top, rect.bottom, getHeight()));
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(float start, float end, int size) {
        float len = end - start;
        if (len < size) {
            return (size - len) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.min(scale, mMaxZoom);
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
        onZoom(scale);
    }

    /** Zooms step by step over durationMs (on the main thread). */
    public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float from = getScale();
        final long start = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                zoomTo(from + (scale - from) * (durationMs <= 0 ? 1 : t / durationMs), centerX, centerY);
                if (t < durationMs) {
                    mHandler.post(this);
                }
            }
        });
    }

    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    public void scrollBy(float x, float y) {
        mSuppMatrix.postTranslate(x, y);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /** Pans step by step over durationMs (on the main thread). */
    public void scrollBy(final float x, final float y, final float durationMs) {
        final long start = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            private float doneX, doneY;

            @Override
            public void run() {
                float t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                float f = durationMs <= 0 ? 1 : t / durationMs;
                scrollBy(x * f - doneX, y * f - doneY);
                doneX = x * f;
                doneY = y * f;
                if (t < durationMs) {
                    mHandler.post(this);
                }
            }
        });
    }
}
