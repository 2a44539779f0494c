package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The backdrop behind the store's carousel: a shape with a curved bottom in the colour of the
 * shown slide, blending into the next slide's colour while the pager is dragged.
 */
public class QuadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    private final List<Integer> colors = new ArrayList<Integer>();

    private int position;

    private float offset;

    public QuadView(Context context) {
        this(context, null);
    }

    public QuadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int p, float positionOffset, int pixels) {
                position = p;
                offset = positionOffset;
                invalidate();
            }
        });
    }

    /** One colour per slide, as "#rrggbb" (a colour that does not parse shows white). */
    public void setColorList(List<String> list) {
        colors.clear();
        for (String c : list) {
            int color = Color.WHITE;
            try {
                color = Color.parseColor(c);
            } catch (RuntimeException e) {
                // keeps white
            }
            colors.add(color);
        }
        invalidate();
    }

    /** The colour drawn now. */
    public int getCurrentColor() {
        if (colors.isEmpty()) return Color.TRANSPARENT;
        int a = colors.get(position % colors.size());
        int b = colors.get((position + 1) % colors.size());
        float f = offset;
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * f),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * f),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors.isEmpty()) return;
        int w = getWidth(), h = getHeight();
        paint.setColor(getCurrentColor());
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h * 0.8f);
        path.quadTo(w / 2f, h * 1.2f, 0, h * 0.8f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
