/*
 * Shows a countdown in whole seconds that ticks once a second. startCount posts run after one
 * second. Each run subtracts 1000 ms, shows the result as "Ns" and posts itself again, until a run
 * finds the time at zero or below; that run stops the chain and calls the timeout callback. The
 * remaining time has to be set before startCount. Detaching the view removes the pending tick.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * 倒计时TextView
 *
 */
public class CountDownTextView extends AppCompatTextView implements Runnable {

    public interface TimeoutCallback {
        /**
         * 计时器超时后回调
         */
        public void onTimeout();
    }

    private long mRemainingTime = 0;
    private boolean isCounting = false;

    private TimeoutCallback mTimeoutCallback;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getRemainingTime() {
        return mRemainingTime;
    }

    public void setRemainingTime(long millis) {
        mRemainingTime = millis;
    }

    public void setTimeoutCallback(TimeoutCallback callback) {
        mTimeoutCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void startCount() {
        isCounting = true;
        // Clears any pending tick so that calling startCount twice does not start two chains
        // ticking at double speed.
        removeCallbacks(this);
        postDelayed(this, 1000);
    }

    @Override
    public void run() {
        // Starting from 3000 ms, the runs show 2s, 1s and 0s, and a fourth run, about 4 seconds
        // after start, fires the callback.
        if (mRemainingTime <= 0) {
            removeCallbacks(this);
            if (mTimeoutCallback != null) {
                mTimeoutCallback.onTimeout();
            }
            return;
        }

        mRemainingTime -= 1000;
        showRemainingTime();

        postDelayed(this, 1000);
    }

    private void showRemainingTime() {
        // Integer division truncates, so 1500 ms shows as 1s.
        int s = (int) (mRemainingTime / 1000);
        String text = String.format(Locale.getDefault(), "%ds", s);
        setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain on a detached view; the timeout callback is not called in that case.
        removeCallbacks(this);
    }
}
