/*
 * Turns touch events on a view into zoom and pan stored in suppMatrix. Events reach a
 * GestureDetector and a ScaleGestureDetector either through the handler's own touch listener or
 * through handleTouch. Pinch, drag and animations all change suppMatrix through zoomBy or dragBy,
 * and both call clampTranslation. It maps viewRect through baseMatrix then suppMatrix and shifts
 * the result so it is centred or fills the view's padded area. Double-tap and pinch release run
 * ZoomAnimation and flings run FlingAnimation, each reposting itself on the view until done. A
 * GestureCallback, if set, is told of taps, drags, flings and scale changes. setViewRect must give
 * the content size before this rectangle math means anything.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;

public class PhotoGestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Receives each event after the handler has already updated suppMatrix.
     */
    public interface GestureCallback {
        boolean onSingleTapConfirmed(MotionEvent event);

        void onDoubleTap(MotionEvent event);

        void onDown(MotionEvent event);

        void onDrag(float dx, float dy);

        void onFling(float startX, float startY);

        void onLongPress(MotionEvent event);

        void onScale(float scaleFactor, float focusX, float focusY);
    }

    // 矩阵
    final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan. This class only reads baseMatrix, in getDisplayRect, and changes only
     * this matrix.
     */
    final Matrix suppMatrix = new Matrix();
    /**
     * Scratch result of baseMatrix followed by suppMatrix, rebuilt by every getDisplayRect call.
     */
    final Matrix displayMatrix = new Matrix();
    private final RectF viewRect = new RectF();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    // 触摸事件监听器
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    public final float touchSlop;
    /**
     * 1 allows horizontal drags only, 0 vertical only, 2 none; any other value allows both axes.
     */
    private int scrollOrientation = -1; // 滚动方向，-1为双向

    // 回调监听器
    private GestureCallback listener;

    // 动画相关
    private int animDuration = 300;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private FlingAnimation flinger;
    /**
     * Set by every zoomBy and cleared on the next down, at the end of a ZoomAnimation, or at scale
     * end when the scale is not below 1. While set, onScroll consumes drags without moving.
     */
    private boolean isScaling = false;
    private boolean isDragging = false;
    private boolean zoomEnabled = true;
    private boolean touchBlocked = false;

    // 引用
    private WeakReference<View> viewRef;

    public PhotoGestureHandler(View view) {
        this(view, false);
    }

    /**
     * With bindTouch the handler's own listener feeds both detectors on every event, ignoring
     * zoomEnabled and touchBlocked. Without it the owner must forward events to handleTouch. The
     * view is held weakly, so each use checks it for null.
     */
    public PhotoGestureHandler(View view, boolean bindTouch) {
        Context ctx = view.getContext();
        final ViewConfiguration configuration = ViewConfiguration.get(ctx);
        this.viewRef = new WeakReference<View>(view);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.gestureDetector = new GestureDetector(ctx, this);
        this.scaleDetector = new ScaleGestureDetector(ctx, this);
        if (bindTouch) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean handled = gestureDetector.onTouchEvent(event);
                    boolean scaled = scaleDetector.onTouchEvent(event);
                    return handled || scaled;
                }
            });
        }
    }

    public void setGestureCallback(GestureCallback listener) {
        this.listener = listener;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setScrollOrientation(int orientation) {
        this.scrollOrientation = orientation;
    }

    /**
     * Length of the matrix's x column, sqrt(scaleX² + skewY²), which stays the zoom factor even
     * when skew is present; after postScale(2) it is sqrt(4 + 0) = 2.
     */
    public float getScale() {
        float scaleX = (float) Math.pow(getMatrixValue(suppMatrix, Matrix.MSCALE_X), 2);
        float skewY = (float) Math.pow(getMatrixValue(suppMatrix, Matrix.MSKEW_Y), 2);
        return (float) Math.sqrt(scaleX + skewY);
    }

    public boolean exceedsTouchSlop(float distanceX, float distanceY) {
        return Math.abs(distanceX) > touchSlop || Math.abs(distanceY) > touchSlop;
    }

    /**
     * With slop 8, dx 5 and dy 12 this is true, and isHorizontalScroll is false.
     */
    public boolean isVerticalScroll(float distanceX, float distanceY) {
        float absY = Math.abs(distanceY);
        float absX = Math.abs(distanceX);
        return absY > touchSlop && absY > absX;
    }

    public boolean isHorizontalScroll(float distanceX, float distanceY) {
        float absX = Math.abs(distanceX);
        float absY = Math.abs(distanceY);
        return absX > touchSlop && absX > absY;
    }

    // ------------------------------------------------------------------------
    // OnDoubleTapListener
    // ------------------------------------------------------------------------
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (hasListener()) {
            return listener.onSingleTapConfirmed(event);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (zoomEnabled) {
            View view = getView();
            if (view == null) return false;
            final float scale = getScale();
            // Toggles zoom: above 1.5 it returns to 1, otherwise it goes to 2, so 1.2 animates to
            // 2 around the tap point. The tap is reported as handled even when zoom is off.
            float targetScale = scale > 1.5f ? 1.0f : 2.0f;
            postToView(view, new ZoomAnimation(event.getX(), event.getY(), scale, targetScale));
        }
        if (hasListener()) {
            listener.onDoubleTap(event);
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // OnGestureListener
    // ------------------------------------------------------------------------
    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any fling and any scroll of a CartoonReaderView, and resets the
        // gesture flags.
        stopAnimations();
        isScaling = false;
        isDragging = false;
        if (hasListener()) {
            listener.onDown(e);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Dragging starts only once one event moves at least touchSlop while zoomed past 1, and it
     * lasts until the next down. GestureDetector reports previous minus current position, so the
     * distances are negated to move the content with the finger. Unzoomed scrolls return false.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isScaling) {
            return true;
        }
        if (!isDragging) {
            double dist = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
            isDragging = dist >= touchSlop && getScale() > 1.0f;
        }
        if (isDragging) {
            dragBy(-distanceX, -distanceY);
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (hasListener()) {
            listener.onLongPress(e);
        }
    }

    /**
     * Flings only when zoomed in. Velocities are negated because the scroller tracks -rect.left
     * and -rect.top. For a CartoonReaderView the animation drops vertical velocity, and the
     * callback gets 0.0 as its first argument.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        View view = getView();
        float scale = getScale();
        boolean scaled = scale > 1.0f;
        boolean vertical = view instanceof CartoonReaderView;
        if (view != null && scaled) {
            flinger = new FlingAnimation(view.getContext());
            int viewWidth = (int) viewRect.width();
            int viewHeight = (int) viewRect.height();
            int velX = -(int) velocityX;
            int velY = vertical ? 0 : -(int) velocityY;
            flinger.fling(viewWidth, viewHeight, velX, velY);
            postToView(view, flinger);
        }
        if (hasListener() && scaled) {
            listener.onFling(vertical ? 0.0f : velocityX, velocityY);
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // OnScaleGestureListener
    // ------------------------------------------------------------------------
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // A NaN or infinite factor is rejected and leaves the matrix unchanged.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        zoomBy(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        float scale = getScale();
        // Zoomed out below 1 animates back to 1 around the last focus; isScaling then stays set
        // until that animation finishes.
        if (scale < 1.0f) {
            postToView(getView(), new ZoomAnimation(
                    detector.getFocusX(), detector.getFocusY(), scale, 1.0f));
        } else {
            isScaling = false;
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if (touchBlocked) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // Scale events are skipped while zoom is disabled, so pinches do nothing.
        boolean scaled = zoomEnabled ? scaleDetector.onTouchEvent(event) : false;
        return handled || scaled;
    }

    /**
     * Unscaled content bounds; their width and height are mapped through the matrices to find
     * where the content is drawn.
     */
    public void setViewRect(float left, float top, float right, float bottom) {
        viewRect.set(left, top, right, bottom);
    }

    /**
     * Not animated: at 2.5 it scales by 0.4 around the origin, and clampTranslation then
     * re-centres or re-aligns the content.
     */
    public void resetZoom() {
        float scale = getScale();
        if (scale != 1.0f) {
            zoomBy(1.0f / scale, 0, 0);
        }
    }

    private boolean hasListener() {
        return listener != null;
    }

    /**
     * Returns the one shared displayRect, overwritten on each call, so callers must read it before
     * calling again.
     */
    private RectF getDisplayRect() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, viewRect.width(), viewRect.height());
        displayMatrix.mapRect(displayRect);
        return displayRect;
    }

    private float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    /**
     * Width inside the padding, which clampTranslation uses as the visible area; 0 when the view
     * is gone.
     */
    private int getViewWidth(View view) {
        if (view == null) return 0;
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private int getViewHeight(View view) {
        if (view == null) return 0;
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    /**
     * Scales about the focus, then clamps, so the focus point can shift when clamping moves the
     * content.
     */
    private void zoomBy(float scaleFactor, float focusX, float focusY) {
        isScaling = true;
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        clampTranslation();
        if (hasListener()) {
            listener.onScale(scaleFactor, focusX, focusY);
        }
    }

    private void dragBy(float dx, float dy) {
        switch (scrollOrientation) {
            case 1: // 水平滚动，只允许x轴方向移动
                suppMatrix.postTranslate(dx, 0);
                break;
            case 0: // 竖向滚动，只有y轴方向移动
                suppMatrix.postTranslate(0, dy);
                break;
            case 2: // 不移动
                break;
            default: // 双向滚动
                suppMatrix.postTranslate(dx, dy);
                break;
        }
        clampTranslation();
        if (hasListener()) {
            listener.onDrag(dx, dy);
        }
    }

    /**
     * For each axis, content no larger than the view is centred; otherwise a gap at the leading
     * edge is closed first, then one at the trailing edge. With view height 1000, content 600 with
     * top 50 gives (1000-600)/2 - 50 = 150; content 1500 with top 100 gives -100. Returns false
     * only when the view is gone.
     */
    private boolean clampTranslation() {
        View view = getView();
        if (view == null) return false;
        RectF rect = getDisplayRect();
        if (rect == null) return false;

        float deltaX = 0;
        float deltaY = 0;
        float height = rect.height();
        float width = rect.width();

        int viewHeight = getViewHeight(view);
        if (height <= viewHeight) { // 图片高度在屏幕高度内，置中
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) { // 图片上方未铺满，向上移动
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) { // 图片下方未铺满，向下移动
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = getViewWidth(view);
        if (width <= viewWidth) { // 图片宽度在屏幕宽度内，置中
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) { // 图片左方未铺满，向左移动
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) { // 图片右方未铺满，向右移动
            deltaX = viewWidth - rect.right;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private View getView(){
        return viewRef!=null ? viewRef.get() : null;
    }

    private void postToView(View view, Runnable runnable) {
        if (view == null) return;
        view.post(runnable);
    }

    /**
     * Also stops a CartoonReaderView's own scrolling, so a new touch freezes all motion.
     */
    private void stopAnimations() {
        if (flinger != null) {
            flinger.cancel();
            flinger = null;
        }
        View view = getView();
        if (view instanceof CartoonReaderView) {
            CartoonReaderView readerView = (CartoonReaderView) view;
            readerView.stopScroll();
        }
    }

    /**
     * Each frame computes the scale this point in time should have and applies its ratio to the
     * current scale. From 1 to 2 at progress 0.5 the target is 1.5; if the current scale is 1.2,
     * it zooms by 1.25. Frames repost until animDuration ms have passed since construction.
     */
    class ZoomAnimation implements Runnable {
        private float focalX, focalY;
        private float startScale, targetScale;
        private long startTime = System.currentTimeMillis();

        public ZoomAnimation(float focalX, float focalY, float startScale, float targetScale) {
            this.focalX = focalX;
            this.focalY = focalY;
            this.startScale = startScale;
            this.targetScale = targetScale;
        }

        @Override
        public void run() {
            View view = getView();
            if (view == null) {
                isScaling = false;
                return;
            }
            float progress = getInterpolatedProgress();
            float curScale = startScale + (targetScale - startScale) * progress;
            float deltaScale = curScale / getScale();
            zoomBy(deltaScale, focalX, focalY);
            if (progress < 1) {
                postToView(view, this);
            } else {
                isScaling = false;
            }
        }

        private float getInterpolatedProgress() {
            long elapsed = System.currentTimeMillis() - startTime;
            // Clamped at 1, so the final frame lands exactly on targetScale.
            float normalized = Math.min(1.0f, elapsed * 1.0f / animDuration);
            return interpolator.getInterpolation(normalized);
        }
    }

    /**
     * The scroller position is -rect.left and -rect.top, so a growing position moves content left
     * or up; run turns each position change into a dragBy.
     */
    class FlingAnimation implements Runnable {
        private OverScroller scroller;
        private int lastX, lastY;

        public FlingAnimation(Context context) {
            scroller = new OverScroller(context);
        }

        public void cancel() {
            scroller.forceFinished(true);
        }

        /**
         * Normally an axis may travel from 0 to the overflow (content 2000 wide, view 1000, gives
         * 0..1000) and is pinned when there is no overflow. With orientation 0 the X range is
         * 0..velocityX for positive velocity, and with orientation 1 the same applies to Y; dragBy
         * then ignores the blocked axis anyway.
         */
        public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int startX = Math.round(-rect.left);
            int minX, maxX, minY, maxY;
            if (scrollOrientation == 0) {
                if (velocityX > 0) {
                    minX = 0;
                    maxX = velocityX;
                } else {
                    minX = maxX = startX;
                }
            } else {
                if (viewWidth < rect.width()) {
                    minX = 0;
                    maxX = Math.round(rect.width() - viewWidth);
                } else {
                    minX = maxX = startX;
                }
            }
            int startY = Math.round(-rect.top);
            if (scrollOrientation == 1) {
                if (velocityY > 0) {
                    minY = 0;
                    maxY = velocityY;
                } else {
                    minY = maxY = startY;
                }
            } else {
                if (viewHeight < rect.height()) {
                    minY = 0;
                    maxY = Math.round(rect.height() - viewHeight);
                } else {
                    minY = maxY = startY;
                }
            }
            lastX = startX;
            lastY = startY;
            // When neither axis has a range to move in no fling starts. The scroller stays
            // finished, so run() exits at once.
            if (minX != maxX || minY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // Also ends frames still posted after cancel forced the scroller to finish.
            if (scroller.isFinished())
                return; // remaining post that should not be handled
            View view = getView();
            if (view != null && scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // dragBy applies scrollOrientation and clamping, so the fling stops moving content
                // once it reaches an edge.
                dragBy(lastX - newX, lastY - newY);
                lastX = newX;
                lastY = newY;
                // Post On animation
                postToView(view, this);
            }
        }
    }
}
