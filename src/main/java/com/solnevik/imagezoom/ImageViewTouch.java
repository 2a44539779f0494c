/*
 * Adds pinch zoom, double-tap zoom steps and page-turn gestures to a zoomable image view, and
 * reports page turns and centre taps to the rest of the app as broadcast intents. onTouchEvent
 * sends two-finger events to the ScaleGestureDetector, and sends events to the GestureDetector
 * only when no pinch is running. After that, it brings any scale below 1 back to 1. The listeners
 * share mCurrentScaleFactor (the last settled zoom), mDoubleTapDirection (whether the next double
 * tap zooms in or out), isTurn (one page-turn attempt per gesture, cleared on ACTION_UP) and
 * mbshowTitle (toggled by centre taps; it blocks zooming and panning).
 */
package com.solnevik.imagezoom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.pelverix.base.SupperApplication;

/**
 * 图像缩放双击
 */
public class ImageViewTouch extends ImageViewTouchBase {

	/**
	 * Lower clamp for pinch and double-tap scales. Scales below 1 last only until onTouchEvent
	 * brings them back to 1.
	 */
	static final float MIN_ZOOM = 0.6f;
	public static final String TAG = "ImageViewTouch";
	protected ScaleGestureDetector mScaleDetector;
	protected GestureDetector mGestureDetector;

	protected int mTouchSlop;
	/**
	 * Running zoom that each pinch step multiplies. onZoom updates it only while no pinch is in
	 * progress.
	 */
	protected float mCurrentScaleFactor;
	/**
	 * Zoom step for double taps, reset to a third of the maximum zoom whenever a new bitmap is
	 * set.
	 */
	protected float mScaleFactor;
	/**
	 * 1 means the next double tap zooms in; -1 means it goes back to scale 1.
	 */
	protected int mDoubleTapDirection;
	protected GestureListener mGestureListener;
	protected ScaleListener mScaleListener;
	protected Bitmap mBitmap = null;

	/**
	 * While true, pinch, double tap, panning and fling are refused. Page-turn broadcasts from
	 * onScroll are still sent.
	 */
	private boolean mbshowTitle = false;

	private Context mContext;

	/**
	 * Set once a scroll or fling has considered a page turn, so each gesture broadcasts at most
	 * one turn.
	 */
	private boolean isTurn = false;
	/**
	 * Set when a move already brought the scale back to 1, so ACTION_UP does not do it a second
	 * time.
	 */
	private boolean isTurnFinish = false;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public ImageViewTouch(Context context) {
		super(context);

		mContext = context;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		Log.d(TAG, "setImageDrawable");
		// The drawable is cached only when no bitmap is held yet and it wraps a bitmap. Otherwise
		// the cached reference is dropped.
		if (mBitmap == null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			mBitmap = bd.getBitmap();
			Log.d(TAG, "setImageDrawable : bmp = "+mBitmap);
			setImageBitmapReset(mBitmap, 0, false);
		} else {
			mBitmap = null;
		}

		// 切换图片时重置标题显示状态
		if (mbshowTitle) {
			mbshowTitle = false;
		}
	}

	@Override
	protected void init() {
		super.init();
		mTouchSlop = ViewConfiguration.getTouchSlop();
		mGestureListener = new GestureListener();
		mScaleListener = new ScaleListener();

		mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
		mGestureDetector = new GestureDetector(getContext(), mGestureListener,
				null, true);
		mGestureDetector = new GestureDetector(getContext(), mGestureListener,
				null);

		// Starts unscaled, with the first double tap zooming in.
		mCurrentScaleFactor = 1f;
		mDoubleTapDirection = 1;
	}

	@Override
	public void setImageRotateBitmapReset(RotateBitmap bitmap,
			boolean reset) {
		super.setImageRotateBitmapReset(bitmap, reset);
		// For example, a maximum zoom of 3 gives a double-tap step of 1.
		mScaleFactor = getMaxZoom() / 3;
		Log.d(TAG, "setImageRotateBitmapReset : mScaleFactor = "+mScaleFactor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only events with two or more pointers reach the pinch detector.
		if (event.getPointerCount() >= 2) {
			mScaleDetector.onTouchEvent(event);
		}

		// While a pinch is running, the single-finger detector is bypassed so the pinch does not
		// also scroll or fling.
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);

		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		// On lift, any scale below 1 is brought back to 1 unless a move already did it. Both flags
		// are then cleared for the next gesture.
		case MotionEvent.ACTION_UP:
			if (!isTurnFinish) {
				if (getScale() < 1f) {
					zoomTo(1f, 50);
				}
			}
			isTurnFinish = false;
			isTurn = false;
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// The first move that finds the scale below 1 brings it back and marks it done.
			if (!isTurnFinish) {
				if (getScale() < 1f) {
					zoomTo(1f, 50);
					isTurnFinish = true;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}

		// Every event is consumed so that this view receives the rest of the gesture.
		return true;
	}

	@Override
	protected void onZoom(float scale) {
		super.onZoom(scale);
		// During a pinch, ScaleListener owns mCurrentScaleFactor. Other zooms, such as double-tap
		// and the return to scale 1, update it here.
		if (!mScaleDetector.isInProgress())
			mCurrentScaleFactor = scale;
	}

	/**
	 * Alternates in and out. For example, with step 1 and maxZoom 3, scale 1 passes the test (1+2
	 * <= 3) and returns 2. Scale 1.5 fails it (3.5 > 3) and returns 3. The next call returns 1.
	 * The test uses twice the step, but only one step is added.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		if (mDoubleTapDirection == 1) {
			if ((scale + (mScaleFactor * 2)) <= maxZoom) {
				mDoubleTapDirection = -1;
				return scale + mScaleFactor;
			} else {
				mDoubleTapDirection = -1;
				return maxZoom;
			}
		} else {
			mDoubleTapDirection = 1;
			return 1f;
		}
	}

	/**
	 * 回收图片资源
	 */
	public void clearBitmap() {
		// After recycling, the bitmap must not be drawn again. Clearing the reference lets
		// setImageDrawable cache the next bitmap.
		if (mBitmap != null)
			mBitmap.recycle();
		mBitmap = null;
	}

	/** 手势缩放 */
	class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// 正在显示标题时, 不允许滑动, 不允许缩放
			if (mbshowTitle)
				return false;
			// The detector's factor is relative to the previous event, so the scale is a running
			// product. For example, 1.2 × 1.1 = 1.32, which is then clamped to the range from
			// MIN_ZOOM to the maximum zoom.
			float scale = mCurrentScaleFactor * detector.getScaleFactor();
			scale = Math.min(getMaxZoom(), Math.max(scale, MIN_ZOOM));
			zoomTo(scale, detector.getFocusX(), detector.getFocusY());
			mCurrentScaleFactor = Math.min(getMaxZoom(),
					Math.max(scale, MIN_ZOOM));
			// After a pinch, the next double tap goes back to scale 1.
			mDoubleTapDirection = -1;
			invalidate();
			return true;
		}
	}

	/** 手势监听 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// 正在显示标题时, 不允许滑动, 不允许双击
			if (mbshowTitle)
				return false;
			// The target comes from onDoubleTapPost and is clamped. It is zoomed to around the tap
			// point, and mCurrentScaleFactor is set to it first.
			float scale = getScale();
			Log.d(TAG, "onDoubleTapm : scale = "+scale);
			float targetScale = onDoubleTapPost(scale, getMaxZoom());
			targetScale = Math.min(getMaxZoom(),
					Math.max(targetScale, MIN_ZOOM));
			mCurrentScaleFactor = targetScale;
			Log.d(TAG, "onDoubleTapm : mCurrentScaleFactor = "+mCurrentScaleFactor);
			zoomTo(mCurrentScaleFactor, e.getX(), e.getY(), 300);
			invalidate();
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// 只处理单指滑动
			if (e1 == null || e2 == null)
				return false;
			// e1 can be null when the detector did not see the down event. Only single-finger
			// scrolls are handled.
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;
			else {
				if (mScaleDetector.isInProgress())
					return false;
				// 未缩放时滑动用于翻页
				if (getScale() == 1f) {
					// This runs only at exactly scale 1. distanceX is the previous x minus the
					// current x, so a value below -5 means the finger moved right (previous page).
					// isTurn is set even when the move is within 5, so that gesture sends no turn
					// later.
					if (isTurn) {
						return false;
					}
					isTurn = true;
					if (distanceX < -5) { // 向右滑动
						Intent intent = new Intent("turning_last");
						mContext.sendBroadcast(intent);
					} else if (distanceX > 5){
						Intent intent = new Intent("turning_next");
						mContext.sendBroadcast(intent);
					}

				}
				// 正在显示标题时, 不允许滑动, 不允许双击
				if (mbshowTitle)
					return false;
				// The distances are old minus new, so they are negated to move the image with the
				// finger.
				float x = -distanceX;
				Log.d(TAG, "onScroll : -distanceX = "+-distanceX);
				float y = -distanceY;
				Log.d(TAG, "onScroll : -distanceY = "+-distanceY);
				scrollBy(x, y); // 按滑动的位移移动图片
				invalidate();
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) { // 是一次移动手势松开后触发的
			if (e1 == null || e2 == null)
				return false;
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;
			else {
				if (mScaleDetector.isInProgress())
					return false;
				// 正在显示标题时, 不允许滑动, 不允许双击
				if (mbshowTitle)
					return false;
				// A fling can turn a page at scales up to 1.05. Once this branch runs, the fling
				// returns without panning.
				if (!isTurn && getScale() <= 1.05f) {
					isTurn = true;
					// The start is more than 5 px right of the end, so the finger moved left (next
					// page).
					if (e1.getX() - e2.getX() > 5) { // 像左滑动，切换为下一页
						Log.i(TAG, "onFling : should turning Right!");
						Intent intent = new Intent(
								"turning_next");
						mContext.sendBroadcast(intent);
					} else if (e2.getX() - e1.getX() > 5) { // right, change to last
															// one
						Log.i(TAG, "onFling : should turning LEFT!");
						Intent intent = new Intent(
								"turning_last");
						mContext.sendBroadcast(intent);
					}
					return false;
				}
				float distanceX = e2.getX() - e1.getX();
				float distanceY = e2.getY() - e1.getY();
				Log.d(TAG, "onFling : diffX = "+distanceX);
				Log.d(TAG, "onFling : scale = "+getScale());
				// Only fast flings, above 800 on either axis, pan the image, by half the total
				// drag.
				if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) { // 对速度做了限制
					scrollBy(distanceX / 2, distanceY / 2, 300);
					invalidate();
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The screen is split by screen width, not view width. For example, at width 1080, x <
			// 270 sends the previous-page broadcast, x > 810 (1080*3/4) sends the next-page one,
			// and the middle sends the third broadcast and toggles mbshowTitle.
			float leaveSide = e.getX();
			int screenWidth = SupperApplication.getScreenWidth();
			if (leaveSide < screenWidth / 4) {
				Intent intent = new Intent("turning_last");
				mContext.sendBroadcast(intent);
			} else if (leaveSide > screenWidth * 3 / 4) {
				Intent intent = new Intent("turning_next");
				mContext.sendBroadcast(intent);
			} else {
				Intent intent = new Intent("show_you_sisiter");
				mContext.sendBroadcast(intent);
				mbshowTitle = !mbshowTitle;
			}
			return super.onSingleTapConfirmed(e);
		}
	}
}
