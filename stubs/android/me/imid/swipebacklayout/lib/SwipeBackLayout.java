// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib, not served): wraps an activity's content; dragging it from the enabled edge past a third of the width closes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private final Activity activity;
    private final int edgeSize;
    private final int touchSlop;
    private int trackedEdges = EDGE_LEFT;
    private boolean gestureEnabled = true;
    private boolean fromEdge;
    private boolean dragging;
    private float downX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        edgeSize = (int) (20 * activity.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackedEdges = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    /** Slides the content out to the right and finishes the activity. */
    public void scrollToFinishActivity() {
        // Jumps off-screen and finishes at once; the library slides the content out with an
        // animation and finishes when it has left the screen.
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.setTranslationX(getWidth());
        }
        if (!activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || super.onTouchEvent(event);
    }

    private boolean track(MotionEvent event) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (!gestureEnabled || (trackedEdges & EDGE_LEFT) == 0 || content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                fromEdge = downX < edgeSize;
                dragging = false;
                return fromEdge;
            case MotionEvent.ACTION_MOVE:
                if (fromEdge && !dragging && event.getX() - downX > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, event.getX() - downX));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                fromEdge = false;
                if (wasDragging) {
                    // The release is decided by distance alone, past a third of the width; the
                    // library finishes past 0.3 of the width or on any rightward fling.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationX() > getWidth() / 3f) {
                        Utils.convertActivityToTranslucent(activity);
                        scrollToFinishActivity();
                    } else {
                        content.setTranslationX(0);
                    }
                }
                return wasDragging;
            default:
                return false;
        }
    }
}
