/*
 * Draws each added WaveSpec in turn as a filled sine outline, later waves over earlier ones, and
 * advances a shared frame count that shifts every wave by its own speed. While any wave exists and
 * the view is shown, each draw schedules the next one about 40 ms later.
 */
package com.pelverix.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Moving sine waves drawn over each other, filled towards the bottom (UP) or the top (DOWN). */
public class WaveView extends View {

    public enum WaveOrientation {
        UP, DOWN
    }

    private final List<WaveSpec> waves = new ArrayList<WaveSpec>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    private WaveOrientation orientation = WaveOrientation.UP;

    private long frame;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addWave(WaveSpec spec) {
        waves.add(spec);
        invalidate();
    }

    public void setOrientation(WaveOrientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (WaveSpec spec : waves) {
            paint.setColor(spec.color);
            path.reset();
            // The midline sits height above the bottom (UP) or below the top (DOWN), and the curve
            // swings height/2 either side: view height 300, wave height 40 and UP give y from 240
            // to 280.
            float base = orientation == WaveOrientation.UP ? h - spec.height : spec.height;
            // The phase in px, wrapped to one wavelength: offset 10, speed 3, frame 100 and length
            // 200 give 310 % 200 = 110.
            float shift = (spec.offset + frame * spec.speed) % spec.length;
            // The outline starts and ends on the bottom edge for UP and the top edge for DOWN, so
            // closing it fills the area between the wave and that edge.
            path.moveTo(0, orientation == WaveOrientation.UP ? h : 0);
            for (int x = 0; x <= w; x += 4) {
                double a = 2 * Math.PI * (x + shift) / spec.length;
                path.lineTo(x, (float) (base + Math.sin(a) * spec.height / 2));
            }
            path.lineTo(w, orientation == WaveOrientation.UP ? h : 0);
            path.close();
            canvas.drawPath(path, paint);
        }
        if (!waves.isEmpty() && isShown()) {
            frame++;
            postInvalidateDelayed(40);
        }
    }
}
