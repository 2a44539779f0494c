/*
 * A single-line TextView that steps through the lines of a RollingTextAdapter. run() posts a
 * runnable that moves to the next line, wrapping to the first, and posts itself again every
 * INTERVAL ms; stop() clears the flag and cancels the runnable. setDataSetAdapter goes back to the
 * first line, and a tap gives the listener the position currently shown.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** Shows its adapter's lines one at a time, moving to the next every 3 seconds while running; a tap reports the shown line. */
public class VerticalRollingTextView extends TextView {

    public interface OnItemClickListener {
        void onItemClick(VerticalRollingTextView view, int position);
    }

    private static final long INTERVAL = 3000;

    private RollingTextAdapter<?> adapter;

    private OnItemClickListener listener;

    private int position;

    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the chain.
            if (!running || adapter == null || adapter.getCount() == 0) return;
            // Positions wrap around: with 3 lines they run 0, 1, 2, 0.
            position = (position + 1) % adapter.getCount();
            setText(adapter.getText(position));
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalRollingTextView(Context context) {
        this(context, null);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener, no adapter or no lines does nothing.
                if (listener != null && adapter != null && adapter.getCount() > 0) listener.onItemClick(VerticalRollingTextView.this, position);
            }
        });
    }

    public void setDataSetAdapter(RollingTextAdapter<?> adapter) {
        this.adapter = adapter;
        position = 0;
        // The first line is shown at once; rolling is neither started nor stopped here.
        setText(adapter.getCount() > 0 ? adapter.getText(0) : "");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Starts rolling. */
    public void run() {
        // The flag keeps a second call from posting a second chain alongside the first.
        if (running) return;
        running = true;
        // The first change comes after a full interval, so the line already shown stays for 3 s.
        postDelayed(next, INTERVAL);
    }

    public void stop() {
        running = false;
        removeCallbacks(next);
    }

    public int getPosition() {
        return position;
    }
}
