/*
 * Draws one horizontal dashed line across its bounds, inset by left and right, with a stroke that
 * is height pixels thick. The intrinsic height adds the top and bottom insets, so a list reserves
 * room for them; setHeight changes the thickness and redraws.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A dashed list divider, inset on its sides, of the height setHeight gives. */
public class DividerDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int left, top, right, bottom;
    private int height = 1;

    public DividerDrawable(int dashWidth, int dashGap, int color, int left, int top, int right, int bottom) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // Dash pattern of dashWidth pixels drawn, then dashGap pixels skipped, starting at phase
        // 0.
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setHeight(int height) {
        this.height = height;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        return height + top + bottom;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The stroke is centred on y, so it spans exactly height pixels below the top inset:
        // bounds top 100, top 4 and height 2 give y 105, covering 104 to 106.
        float y = b.top + top + height / 2f;
        paint.setStrokeWidth(height);
        canvas.drawLine(b.left + left, y, b.right - right, y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the gaps between dashes and the inset margins stay
        // undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
