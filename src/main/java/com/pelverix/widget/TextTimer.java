/*
 * Counts down to an end instant on the elapsed-realtime clock and writes days, hours, minutes and
 * seconds into separate TextViews. setRealDuration, or setDuration, fixes the end, cancels any
 * pending tick and runs the tick at once. The tick redraws the numbers, then reposts itself so
 * that it next runs on a whole-second remainder. When the remainder reaches zero it calls the
 * listener and stops reposting. The colour setters restyle the texts and their rounded boxes, and
 * detaching from the window cancels the pending tick.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A countdown shown as [days 天] HH : MM : SS, each number in its own box; it ticks each second
 * and tells its TimeOutListener when it reaches zero.
 */
public class TextTimer extends LinearLayout {

    public interface TimeOutListener {
        void onTimeOut();
    }

    private final TextView day;

    private final TextView[] numbers = new TextView[3];

    private final TextView[] colons = new TextView[2];

    /**
     * This is an instant on SystemClock.elapsedRealtime, which keeps counting during sleep and is
     * not moved by wall-clock changes.
     */
    private long endAt;

    /**
     * Read by setTextBackgroundColor, so the day view gets a box only while this is true.
     */
    private boolean dayHasBackground;

    private int textBackgroundColor = Color.TRANSPARENT;

    private TimeOutListener timeOutListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = getLeftMillis();
            show(left);
            // At zero the chain ends without reposting, so the listener is called once per
            // countdown; with no listener set, the timer simply stops.
            if (left <= 0) {
                if (timeOutListener != null) timeOutListener.onTimeOut();
                return;
            }
            // The next run is timed for when the remainder is a whole number of seconds. With
            // 2,300 ms left it waits 300 ms, then about 1,000 ms each time (2,000, 1,000, 0), so
            // the final run sees 0.
            postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
        }
    };

    public TextTimer(Context context) {
        this(context, null);
    }

    public TextTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        day = newText();
        addView(day);
        for (int i = 0; i < 3; i++) {
            numbers[i] = newText();
            addView(numbers[i]);
            if (i < 2) {
                colons[i] = newText();
                colons[i].setText(":");
                addView(colons[i]);
            }
        }
        // endAt is still 0 here, so the timer starts out showing 00 : 00 : 00 with the day hidden.
        show(0);
    }

    private TextView newText() {
        TextView t = new TextView(getContext());
        int pad = (int) (getResources().getDisplayMetrics().density * 2);
        t.setPadding(pad, 0, pad, 0);
        return t;
    }

    /** Counts down the given milliseconds from now. */
    public void setDuration(long millis) {
        setRealDuration(millis);
    }

    /** Counts down the given milliseconds from now. */
    public void setRealDuration(long millis) {
        // Negative durations are clamped to 0, so the immediate tick shows zeros and calls the
        // listener at once.
        endAt = SystemClock.elapsedRealtime() + Math.max(0, millis);
        // Cancelling first keeps a single tick chain running when the duration is set again.
        removeCallbacks(tick);
        tick.run();
    }

    public long getLeftMillis() {
        return Math.max(0, endAt - SystemClock.elapsedRealtime());
    }

    public void setTimeOutListener(TimeOutListener listener) {
        this.timeOutListener = listener;
    }

    public void setTextColor(int color) {
        day.setTextColor(color);
        for (TextView t : numbers) t.setTextColor(color);
    }

    public void setColonColor(int color) {
        for (TextView t : colons) t.setTextColor(color);
    }

    public void setTextBackgroundColor(int color) {
        textBackgroundColor = color;
        // box() builds a new drawable for each view, so no two views share one.
        for (TextView t : numbers) t.setBackground(box());
        if (dayHasBackground) day.setBackground(box());
    }

    public void setDayHasBackground(boolean has) {
        dayHasBackground = has;
        day.setBackground(has ? box() : null);
    }

    private GradientDrawable box() {
        GradientDrawable d = new GradientDrawable();
        d.setColor(textBackgroundColor);
        d.setCornerRadius(getResources().getDisplayMetrics().density * 2);
        return d;
    }

    private void show(long millis) {
        // Example: 93,784,000 ms gives s = 93,784 and days = 1; hours are 26 % 24 = 2, minutes
        // 1,563 % 60 = 3 and seconds 4, so the views show 1天 02 03 04.
        long s = millis / 1000;
        long days = s / 86400;
        day.setText(days + "天");
        day.setVisibility(days > 0 ? VISIBLE : GONE);
        numbers[0].setText(String.format("%02d", (s / 3600) % 24));
        numbers[1].setText(String.format("%02d", (s / 60) % 60));
        numbers[2].setText(String.format("%02d", s % 60));
    }

    /** The shown text, e.g. "01:02:03" or "2天01:02:03". */
    public String getShownText() {
        StringBuilder b = new StringBuilder();
        // The day text is included only while at least one whole day remains, and no separator is
        // put after it.
        if (day.getVisibility() == VISIBLE) b.append(day.getText());
        b.append(numbers[0].getText()).append(':').append(numbers[1].getText()).append(':').append(numbers[2].getText());
        return b.toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This stops the posted tick from rescheduling itself after detaching; reattaching does
        // not restart it, and a new setRealDuration is needed for that.
        removeCallbacks(tick);
    }
}
