/*
 * Clickable text span that paints its text in a given color with no underline, and only logs its
 * type code when tapped.
 */
package app.download2;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.core.sdk.core.Logger;

public class ColorClickableSpan extends ClickableSpan
{
    int mColor;
    /**
     * Type code passed in by the creator; onClick only reports it in the log.
     */
    int type;

    public ColorClickableSpan(int color,int tp)
    {
        mColor = color;
        this.type = tp;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        ds.setColor(mColor);// 设置点击部分的字体颜色
        ds.setUnderlineText(false); // 点击部分字符设置为无下划线
    }

    @Override
    public void onClick(View widget)
    {
        Logger.i("TextClickableSpan", "onClick at TextClickableSpan type is "+ type);
    }
}
