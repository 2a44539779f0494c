/*
 * Shows a text tip in its own full-screen translucent overlay window. makeTips inflates tip_layout
 * and stores the display time. show adds the view to the WindowManager and slides the message in.
 * When that slide ends, the task handler waits showTime ms, slides the message back out and
 * removes the view. The window type is the application overlay on Android O and above, and system
 * alert below.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.util.AnimEndListener;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.StatUtil;
import handler.AppHandler;
import kit.DensityUtil;

/**
 * 以悬浮窗形式显示的提示文字
 */
public class Tips {

    private WindowManager        windowManager;
    private WindowManager.LayoutParams windowParams;
    private View mNextView;
    private int showTime = 0;
    private int dp20;
    
    public Tips(Context context) {
        // 20 dp in pixels. It is the last position argument of the slide in and the first of the
        // slide out.
        dp20 = DensityUtil.dip2px(context, 20.0f);
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService("window");
        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams();

            if (StatUtil.isAndroidOOrAbove())
                windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.flags = 152;
        }
    }

    /**
     * Each call adds the view to the window again; it is removed only after the slide-out
     * animation ends, and a call made while it is still shown is ignored. A Tips not built
     * through makeTips has no view and shows nothing.
     */
    public synchronized void show(String tips) {

        // A view with a parent is still in the window. RemoveViewCallback clears that by removing
        // it.
        if (mNextView == null || mNextView.getParent() != null) {
            return;
        }

        windowManager.addView(mNextView, windowParams);

        final TextView msgView = (TextView) mNextView.findViewById(R.id.tip_layout_msg_tv);
        msgView.setText(tips);
        final   TextView bgView = (TextView) mNextView.findViewById(R.id.tip_layout_msg_bg);
        // Posted so it runs after layout, when msgView has a measured height. Read earlier, the
        // height could still be 0.
        msgView.post(new Runnable(){
            @Override
            public void run() {
                // Example: a 40 px message gives a 60 px offset. The slide out recomputes the same
                // 1.5 factor from the height at that moment.
                float bubbleHeight = Math.round(msgView.getHeight() * 1.5);
                AnimationUtil.slide(bgView, msgView,(int) bubbleHeight, dp20,new AnimEndCallback(bgView,msgView,showTime));
            }
        });

    }

    /**
     * Captures the two views and the display time for one show call, so the slide out can run
     * later without looking them up again.
     */
    private class AnimEndCallback implements AnimEndListener{
      private TextView bgView;
      private TextView msgView;
      private long showTime;
        public AnimEndCallback(TextView bgView, TextView msgView, long showTime){
            this.bgView = bgView;
            this.msgView = msgView;
            this.showTime = showTime;
        }
        @Override
        public void animEnd() {
            // Keeps the tip fully shown for showTime ms. With 0, the slide out starts as soon as
            // the handler runs it.
            AppHandler.getTaskHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtil.slide(bgView, msgView,dp20, (int) Math.round(msgView.getHeight() * 1.5), new RemoveViewCallback());
                    }
                }, showTime);
        }
    }

    private class RemoveViewCallback implements AnimEndListener{
        @Override
        public void animEnd() {
            // Detaches the view so its parent is null again and a later show can add it back.
            windowManager.removeView(mNextView);
        }
    }
    
    public static Tips makeTips(Context context, int showTime) {
        // The WindowManager comes from the application context, while the layout is inflated from
        // the given context. With a null root, the view gets its layout from windowParams when it
        // is added.
        Tips toast = new Tips(context.getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.tip_layout, null);

        toast.mNextView = v;
        toast.showTime = showTime;
        return toast;
    }
    
}
