package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a ring that fills over one cycle of getTotalTime() milliseconds while running.
 * Each tick tells the listener the cycle's progress (0..100); at 100 the cycle ends and, when
 * auto is set, the next one starts at once (repeat() starts it on demand). stop() pauses,
 * restart() resumes; getRealRunTime() is the time run over all cycles; destroy() ends it for good.
 */
public class ProgressCircleImageView extends ImageView {

    public interface OnProgressChangeListener {
        void onProgressChange(int progress);
    }

    private static final long TICK = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();

    private OnProgressChangeListener listener;

    private long totalTime = 1;

    private boolean auto;

    private boolean running;

    private boolean destroyed;

    private long cycleRun;

    private long realRun;

    private long lastTick;

    private int progress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            long now = SystemClock.uptimeMillis();
            long step = now - lastTick;
            lastTick = now;
            cycleRun = Math.min(totalTime, cycleRun + step);
            realRun += step;
            progress = (int) (cycleRun * 100 / totalTime);
            invalidate();
            if (progress >= 100) {
                running = false;
                if (auto) repeat();
                if (listener != null) listener.onProgressChange(100);
            } else {
                postDelayed(this, TICK);
                if (listener != null) listener.onProgressChange(progress);
            }
        }
    };

    public ProgressCircleImageView(Context context) {
        this(context, null);
    }

    public ProgressCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0xFF, 0xA7, 0x26));
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /** The length of one cycle, in milliseconds. */
    public void setTotalTime(long millis) {
        this.totalTime = Math.max(1, millis);
    }

    public long getTotalTime() {
        return totalTime;
    }

    /** With true a finished cycle is followed by the next at once. */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    /** Starts from nothing: a new cycle and no run time. */
    public void start() {
        if (destroyed) return;
        realRun = 0;
        repeat();
    }

    /** Starts the next cycle from 0. */
    public void repeat() {
        if (destroyed) return;
        cycleRun = 0;
        progress = 0;
        resume();
    }

    /** Goes on with the current cycle after a stop. */
    public void restart() {
        if (destroyed || running) return;
        if (cycleRun >= totalTime) {
            repeat();
        } else {
            resume();
        }
    }

    private void resume() {
        removeCallbacks(tick);
        running = true;
        lastTick = SystemClock.uptimeMillis();
        postDelayed(tick, TICK);
    }

    public void stop() {
        if (running) {
            long now = SystemClock.uptimeMillis();
            cycleRun = Math.min(totalTime, cycleRun + now - lastTick);
            realRun += now - lastTick;
        }
        running = false;
        removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public int getProgress() {
        return progress;
    }

    /** The time run over all cycles since start(), in milliseconds. */
    public long getRealRunTime() {
        return realRun;
    }

    public void destroy() {
        stop();
        destroyed = true;
    }

    public boolean isDestroy() {
        return destroyed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
