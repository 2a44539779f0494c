/*
 * Shows and hides the soft keyboard through one shared InputMethodManager, and reports keyboard
 * height from layout passes. getInstance must be called before the instance methods, because it
 * fetches the manager from the first context passed and keeps it for later calls. Errors in show
 * and hide are printed and swallowed. observeSoftKeyboard is static and works apart from the
 * instance.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import kit.DensityUtil;

public class KeyBoardManager {

    private static InputMethodManager imManager;

    private static KeyBoardManager mKeyBoardManager;

    private KeyBoardManager(){}


    public static KeyBoardManager getInstance(Context ctx){
        if(mKeyBoardManager==null){
            mKeyBoardManager=new KeyBoardManager();
        }

        if(imManager==null){
            imManager=(InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        return mKeyBoardManager;
    }


    /**
     * 呼出软件键盘
     */
    public void showSoftInput(EditText editText){
        // The view is made focusable and focused first, since the input method attaches to the
        // focused view; SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        try{
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            imManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 根据窗口token收起软键盘
     */
    public void hideSoftInputFromWindow(IBinder windowInt){
        try{
            imManager.hideSoftInputFromWindow(windowInt,0);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 从activity收起键盘
     */
    public void hideSoftInputFromAct(Activity activity){
        try{
            // With no focused view, this returns quietly through the null check in
            // hideSoftInputFromView.
            View focusView=activity.getCurrentFocus();
            hideSoftInputFromView(focusView);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * 从View收起键盘
     * @param view 某个View
     */
    public void hideSoftInputFromView(View view){
        if(view==null){
            return;
        }
        try{
            IBinder windowInt=view.getWindowToken();
            imManager.hideSoftInputFromWindow(windowInt,0);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 键盘状态监听
     */
    public interface KeyboardListener {
        void onKeyboardChanged(int height, boolean visible);
    }

    private static int statusBarHeight = 0;

    public static void observeSoftKeyboard(Activity activity, final KeyboardListener listener) {

        final View decorView = activity.getWindow().getDecorView();

        // The status bar height is measured on the first call and reused for every later activity.
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtil.getStatusBarHeight(activity);
        }

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                //计算出可见屏幕的高度
                int displayHeight = rect.bottom - rect.top;
                //获得屏幕整体的高度
                int height = decorView.getRootView().getHeight();
                //获得键盘高度
                int keyboardHeight = height - displayHeight;
                // The gap between the root height and the visible frame counts as a keyboard only
                // above 100 px. With root 2000 and frame 60..1200, the gap is 860, reported as 860
                // minus the status bar height; with frame 60..2000 the gap is 60, reported as (0,
                // false). The listener fires on every layout pass, even with no change.
                if (keyboardHeight > 100) {
                    int keyboardH = keyboardHeight - statusBarHeight;
                    //弹起键盘
                    listener.onKeyboardChanged(keyboardH, true);
                }else{
                    listener.onKeyboardChanged(0, false);
                }
            }
        });
    }
}
