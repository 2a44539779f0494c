/*
 * Extends link touch handling so that a release no link span consumed becomes a click on the
 * TextView's parent view group. This lets the enclosing layout respond to taps outside the links.
 */
package com.pelverix.task;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 链接未处理的抬起事件转交给父布局的点击
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {
	private static LinkTouchMovementMethod instance;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		boolean result = super.onTouchEvent(widget, buffer, event);

		if (result) {
			return true;
		}

		// Only ACTION_UP is forwarded, and performClick's result is returned. A parent that is not
		// a ViewGroup leaves the event unhandled.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			ViewParent parent = widget.getParent();
			if(parent instanceof ViewGroup){
				ViewGroup parentGroup = (ViewGroup) parent;
				return parentGroup.performClick();
			}
		}
		return result;
	}
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static LinkTouchMovementMethod getInstance() {
		if (instance == null)
			instance = new LinkTouchMovementMethod();
		return instance;
	}
}
