// Stands in for the maker's core SDK class com.core.sdk.core.BaseActivity.
package com.core.sdk.core;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import network.NetworkState;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import roboguice.RoboGuice;
import roboguice.activity.RoboFragmentActivity;

/**
 * A RoboGuice-injecting support FragmentActivity. Its content is a vertical global view holding
 * the title bar (when {@link #onActionBarCreate()} gives one) above the layout of
 * {@link #getContentView()}. While alive it listens for events sent to its class name.
 */
public abstract class BaseActivity extends RoboFragmentActivity
        implements EventHandler, DeviceCallback, DialogDismissListener.Callback {

    static {
        RoboGuice.setUseAnnotationDatabases(false);
    }

    protected ViewGroup mGlobalView;

    protected final String tag = getClass().getSimpleName();

    private ActionBarConfig actionBarMenu;

    protected AlertDialog progressDialog;

    private volatile boolean selfDestroyed;

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!selfDestroyed) executeMessage(msg);
        }
    };

    /** The content layout id; 0 for none. */
    protected abstract int getContentView();

    /** The title bar of this page; null for none. */
    protected ActionBarConfig onActionBarCreate() {
        return null;
    }

    /** The view the title bar is built into; null for a plain bar. */
    protected View inflateActionBarView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout global = new LinearLayout(this);
        global.setOrientation(LinearLayout.VERTICAL);
        mGlobalView = global;
        actionBarMenu = onActionBarCreate();
        if (actionBarMenu != null) {
            View bar = inflateActionBarView();
            if (!(bar instanceof ViewGroup)) {
                bar = new LinearLayout(this);
                bar.setBackgroundColor(0xFF3A3F45);
            }
            actionBarMenu.attach((ViewGroup) bar, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGoBack();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionBarClick(v);
                }
            });
            global.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        }
        if (getContentView() != 0) {
            View content = getLayoutInflater().inflate(getContentView(), global, false);
            global.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));
        }
        // RoboFragmentActivity injects the @InjectView fields when the content changes.
        setContentView(global);
        BaseApplication.register(this);
    }

    @Override
    protected void onDestroy() {
        selfDestroyed = true;
        BaseApplication.unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
        closeProgressDialog();
        super.onDestroy();
    }

    /** Called with the view of a clickable bar item. */
    public void onActionBarClick(View v) {
    }

    /** Called when the bar's back area is clicked. */
    protected void onGoBack() {
        finish();
    }

    @Override
    public void executeEvent(Event e) {
        if (e instanceof NetworkState) onNetworkStateChanged((NetworkState) e);
    }

    /** Called with each network state event this page gets. */
    protected void onNetworkStateChanged(NetworkState state) {
    }

    @Override
    public void executeMessage(Message msg) {
    }

    @Override
    public boolean onDismiss(int id, DialogInterface dialog, Bundle data) {
        return false;
    }

    /** Sends the event to the live listeners its target names, with this page as sender. */
    @Override
    public void sendEvent(Event e) {
        if (e.getFrom() == null) e.setFrom(getLocation());
        BaseApplication.dispatch(e);
    }

    public EventTarget getLocation() {
        return findLocation(getClass());
    }

    public static EventTarget findLocation(Class<?> cls) {
        return new EventTarget(cls.getName());
    }

    public void postRunOnUi(UITask task) {
        UITask.post(task);
    }

    public ActionBarConfig getActionBarMenu() {
        return actionBarMenu;
    }

    public ViewGroup getGlobalView() {
        return mGlobalView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    public Context getContext() {
        return this;
    }

    public boolean isSelfDestoryed() {
        return selfDestroyed;
    }

    /** Throws unless called on the main thread. */
    public void checkRunOnUI() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the UI thread");
        }
    }

    public void sendMessage(Message msg) {
        uiHandler.sendMessage(msg);
    }

    public void sendEmptyMessage(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        uiHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessage(int what) {
        uiHandler.removeMessages(what);
    }

    protected AlertDialog showProgressDialog(String msg) {
        return openProgressDialog(msg, true);
    }

    protected AlertDialog showProgressDialog(String msg, boolean cancelable) {
        return openProgressDialog(msg, cancelable);
    }

    private AlertDialog openProgressDialog(String msg, boolean cancelable) {
        if (selfDestroyed) return null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            return progressDialog;
        }
        progressDialog = showProgressDialog(this, msg);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    protected void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    public static AlertDialog showProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }

    /** Finishes every live page. */
    public static void exit(Context context) {
        for (Object page : BaseApplication.listeners()) {
            if (page instanceof Activity) ((Activity) page).finish();
        }
    }

    /** Tells that the network is off and offers the system's network settings. */
    public void showNetWorkDialog(String title, String msg) {
        if (selfDestroyed) return;
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /** A loading image's animation: one turn a second, repeated; the caller starts it. */
    protected ValueAnimator buildAnimToProgressImage(ImageView imageView) {
        ValueAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }
}
