package com.pelverix.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable word in a text, in the given colour without underline; a click goes to the listener. */
public class LinkSpan extends ClickableSpan {

    public interface OnLinkClickListener {
        void onLinkClick(View view);
    }

    private final int color;
    private OnLinkClickListener listener;

    public LinkSpan(int color) {
        this.color = color;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) listener.onLinkClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
