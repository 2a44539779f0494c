/*
 * Draws a tag background in three passes over its bounds: an outer rounded fill, a stroke ring and
 * an inner rounded fill inset by the stroke width. One Paint serves all passes, so the alpha and
 * colour filter apply to each. With a colour state list set, the drawable is stateful and redraws
 * on state changes, taking the inner fill for the current state.
 */
package shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded tag background: an outer rounded fill, an inner rounded fill inset by the stroke
 * width, and the stroke colour between them. A colour state list, when set, gives the inner fill
 * for the states it names.
 */
public class RoundedBackground extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int outerColor, innerColor, outerRadius, innerRadius, strokeWidth, strokeColor;
    private ColorStateList colorStateList;

    public RoundedBackground(int outerColor, int innerColor, int outerRadius, int innerRadius,
                             int strokeWidth, int strokeColor) {
        this.outerColor = outerColor;
        this.innerColor = innerColor;
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
    }

    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return colorStateList != null;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = new RectF(getBounds());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(outerColor);
        canvas.drawRoundRect(r, outerRadius, outerRadius, paint);
        paint.setColor(strokeColor);
        // A stroke is centred on its path, so a half-width inset keeps it inside the bounds: width
        // 4 on 0..100 puts the path at 2..98 and paints 0..4 and 96..100.
        r.inset(strokeWidth / 2f, strokeWidth / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(r, innerRadius, innerRadius, paint);
        // The second half inset puts the inner fill at the stroke's inner edge, 4..96 in that
        // example.
        r.inset(strokeWidth / 2f, strokeWidth / 2f);
        paint.setStyle(Paint.Style.FILL);
        // States the list does not name fall back to innerColor.
        paint.setColor(colorStateList != null ? colorStateList.getColorForState(getState(), innerColor) : innerColor);
        canvas.drawRoundRect(r, innerRadius, innerRadius, paint);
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
        return PixelFormat.TRANSLUCENT;
    }
}
