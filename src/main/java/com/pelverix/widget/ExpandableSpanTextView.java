package com.pelverix.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view whose book titles in 《》 are links (tapping one tells the listener the title) and
 * which, when expandable, shows at most 4 lines until tapped, then all of them.
 */
public class ExpandableSpanTextView extends TextView {

    /** Hears of taps on the text; the methods go under several names, each default hands on. */
    public interface ExpandableTextListener {
        /** The collapsed text was tapped and now shows whole: the shown part and the whole text. */
        default void onTextExpanded(String shownText, String allText) {
        }

        /** A highlighted 《title》 was tapped. */
        default void onTextClick(String text) {
            onBookTitleClick(text);
        }

        default void onBookTitleClick(String bookTitle) {
        }

        default void onTextLongClick(String text, String position) {
        }
    }

    private static final Pattern TITLE = Pattern.compile("《[^《》]+》");

    private static final int COLLAPSED_LINES = 4;

    private ExpandableTextListener listener;

    private boolean expandable;

    private boolean expanded;

    public ExpandableSpanTextView(Context context) {
        this(context, null);
    }

    public ExpandableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** A tap on collapsed text shows it whole (set by setExpandable(true)). */
    private final OnClickListener expandOnTap = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ExpandableSpanTextView.this.expandable || expanded) return;
            String shown = visibleText();
            expanded = true;
            setMaxLines(Integer.MAX_VALUE);
            if (listener != null) listener.onTextExpanded(shown, getText().toString());
        }
    };

    private String visibleText() {
        String all = getText().toString();
        if (getLayout() == null || getLineCount() <= COLLAPSED_LINES) return all;
        return all.substring(0, getLayout().getLineEnd(COLLAPSED_LINES - 1));
    }

    public void setOnHighlightTextListener(ExpandableTextListener listener) {
        this.listener = listener;
    }

    /** With true the text shows collapsed to 4 lines until tapped. */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        expanded = false;
        setMaxLines(expandable ? COLLAPSED_LINES : Integer.MAX_VALUE);
        if (expandable) setOnClickListener(expandOnTap);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Extra space between lines, in pixels. */
    public void setLineSpace(int px) {
        setLineSpacing(px, 1f);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text instanceof Spanned) {
            super.setText(text, type);
            return;
        }
        SpannableString span = new SpannableString(text);
        Matcher m = TITLE.matcher(text);
        while (m.find()) {
            final String title = m.group();
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) listener.onTextClick(title);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        expanded = false;
        if (expandable) setMaxLines(COLLAPSED_LINES);
        super.setText(span, BufferType.SPANNABLE);
    }
}
