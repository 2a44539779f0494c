/*
 * Animates a small four-bar level meter as a looping AnimationDrawable set as this image view's
 * drawable. init converts bar sizes from dp to pixels and builds the frames. Each frame is a
 * WaveDrawable over four WaveBars whose heights step one pixel per frame, with the first and third
 * bars rising while the second and fourth fall, then reversing. setAnimationColor rebuilds every
 * frame with the new colour, and start and stop act on whichever AnimationDrawable is current.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 频谱动画
 */

public class SpectrumView extends AppCompatImageView {

    private int mWaveWidth;

    private int mWaveSpace;

    private int mWaveMinHeight;

    private int mWaveMaxHeight;

    private int mFrequency;

    private int mAnimationColor=Color.WHITE;

    private AnimationDrawable mAnimationDrawable;

    public SpectrumView(Context context) {
        super(context);
        init(context);
    }

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Each frame is shown for 20 ms.
        mFrequency = 20;
        // At density 2 these give a width of 4, a space of 6, a minimum height of 14 and a maximum
        // height of 30 pixels.
        mWaveWidth = getPxFromDensity(2, scale);
        mWaveSpace = getPxFromDensity(3, scale);
        mWaveMinHeight = getPxFromDensity(7, scale);
        mWaveMaxHeight = getPxFromDensity(15, scale);
        ensureFrameDrawables();
    }
   
    public void setAnimationColor(int animationColor) {
		this.mAnimationColor=animationColor;
		ensureFrameDrawables();
	}

    //开始动画
    public void start() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    //结束动画
    public void stop() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    //设置动画帧
    private void ensureFrameDrawables() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }

        mAnimationDrawable = new AnimationDrawable();
        mAnimationDrawable.setOneShot(false);

        // One frame per pixel step up and back down, minus the two turning points that would
        // otherwise repeat; with min 14 and max 30, count is 30. If max minus min is 1 or less,
        // count is not positive and no frames are added.
        int count = (mWaveMaxHeight - mWaveMinHeight) * 2 -2;

        for (int i = 0; i < count; i++) {
            // The first (count + 2) / 2 frames (16 in the example) form the first half, where x1
            // climbs from 14 to 29 and x2 falls from 30 to 15. The remaining frames step back,
            // with x1 going from 29 to 16 and x2 from 15 to 28, so the loop reverses without a
            // jump.
            boolean lo = i < (count+2) / 2;
            int x1 = lo ? mWaveMinHeight + i : mWaveMaxHeight - (i - ((count + 2) / 2) + 1);
            int x2 = lo ? mWaveMaxHeight - i : mWaveMinHeight + (i - ((count + 2) / 2) + 1);

            // Bar heights alternate x1, x2, x1, x2; every bar's bottom is the minimum height,
            // which sets its offset below the centre.
            WaveBar[] bars = new WaveBar[]{
                    new WaveBar(mWaveSpace, mWaveWidth, x1, mWaveMinHeight),
                    new WaveBar(mWaveSpace, mWaveWidth, x2, mWaveMinHeight),
                    new WaveBar(mWaveSpace, mWaveWidth, x1, mWaveMinHeight),
                    new WaveBar(mWaveSpace, mWaveWidth, x2, mWaveMinHeight)
            };
            WaveDrawable frame = new WaveDrawable(bars,mAnimationColor);
            mAnimationDrawable.addFrame(frame, mFrequency);

        }
        setImageDrawable(mAnimationDrawable);
    }

    //dp转换px
    private int getPxFromDensity(int dp, float densitys) {
        // Adds 0.5 before truncating in order to round to the nearest pixel: 3 dp at density 1.5
        // is 4.5 + 0.5, giving 5.
        return (int) (dp * densitys + 0.5f);
    }

    static class WaveDrawable extends Drawable {
    	private int color;
    	private int baseColor;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private WaveBar[] waves;
        private int totalWidth;

        public WaveDrawable( WaveBar[] waves,int color) {
            initWaves( waves, color);
        }


        private void initWaves( WaveBar[] waves,int color) {
            this.color=color;
            this.baseColor=color;
            this.waves = waves;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);

            if (this.waves == null || this.waves.length <= 0) {
                return;
            }
            // Sums width plus space over all bars; draw uses the sum to centre the group
            // horizontally.
            for (WaveBar waveBar : this.waves) {
                this.totalWidth += waveBar.width + waveBar.space;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            ColorFilter colorFilter = paint.getColorFilter();
            // Draws nothing when there are no bars, or when the colour is fully transparent and no
            // colour filter is set.
            if (waves != null && waves.length > 0 && (color >>> 24 != 0 || colorFilter != null)) {
               paint.setColor(color);
                Rect rect = getBounds();
                // Starts half the total width left of centre, shifted right by one bar width; a
                // total of 40 with a width of 4 gives centerX - 16.
                float x = rect.centerX() - totalWidth / 2.0f + waves[0].width;
                float y = rect.centerY();
                for (WaveBar waveBar : this.waves) {
                    paint.setStrokeWidth(waveBar.width);
                    // Each line runs from bottom pixels below the centre to top - bottom pixels
                    // above it, so its length is top; with bottom 14 and top 30 it spans y + 14 to
                    // y - 16. Round caps add half the stroke width at each end.
                    canvas.drawLine(x, y + waveBar.bottom, x, y - (waveBar.top - waveBar.bottom), paint);
                    x += waveBar.width + waveBar.space;
                }
                paint.setColorFilter(colorFilter);
            }
        }

        @Override
        public void setAlpha(int alpha) {
                // Scales the original colour's alpha rather than the current one, so repeated
                // calls do not compound. Adding alpha >> 7 maps 255 to 256, so full alpha keeps
                // the base alpha: a base of 255 with alpha 128 gives 255 * 129 >> 8 = 128.
                final int baseAlpha = baseColor >>> 24;
                final int useAlpha = baseAlpha * (alpha + (alpha >> 7)) >> 8;
                // Shifting left and then unsigned right by 8 clears the alpha byte and keeps the
                // RGB bytes.
                final int newColor = (useAlpha << 24) | (baseColor << 8 >>> 8);
                if (color != newColor) {
                    color = newColor;
                    invalidateSelf();
                }
        }

        @Override
        public int getAlpha() {
                return color >>> 24;
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            if (paint.getColorFilter() != null) {
                return PixelFormat.TRANSLUCENT;
            }

            // Without a colour filter, opacity follows the current alpha byte: 255 is opaque, 0 is
            // transparent and anything between is translucent.
            switch (color >>> 24) {
                case 255:
                    return PixelFormat.OPAQUE;
                case 0:
                    return PixelFormat.TRANSPARENT;
            }
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void getOutline(Outline outline) {
            // Versions after Lollipop get a rectangular outline over the bounds, with alpha set to
            // the drawable's alpha as a fraction of 255.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                outline.setRect(getBounds());
                outline.setAlpha(getAlpha() / 255.0f);
            } else {
                super.getOutline(outline);
            }
        }
    }

    /**
     * top is the bar's full drawn length and bottom is how far its lower end sits below the
     * vertical centre; width and space set the stroke and the horizontal step, in pixels.
     */
    static class WaveBar {
        int space;
        int width;
        int top;
        int bottom;

        public WaveBar(int space, int width, int top, int bottom) {
            this.space = space;
            this.width = width;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
