// Stands in for the maker's core SDK class com.core.sdk.core.BaseFragment.
package com.core.sdk.core;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import roboguice.fragment.RoboFragment;

/**
 * A RoboGuice-injecting support Fragment built like {@link BaseActivity}: a vertical global view
 * with the optional title bar above the layout of {@link #getContentView()}. While created it
 * listens for events sent to its class name.
 */
public abstract class BaseFragment extends RoboFragment
        implements EventHandler, DeviceCallback, DialogDismissListener.Callback {

    protected ViewGroup mGlobalView;

    protected final String tag = getClass().getSimpleName();

    private ActionBarConfig actionBarMenu;

    protected AlertDialog progressDialog;

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) executeMessage(msg);
        }
    };

    protected abstract int getContentView();

    protected ActionBarConfig onActionBarCreate() {
        return null;
    }

    protected View inflateActionBarView() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout global = new LinearLayout(getActivity());
        global.setOrientation(LinearLayout.VERTICAL);
        mGlobalView = global;
        actionBarMenu = onActionBarCreate();
        if (actionBarMenu != null) {
            View bar = inflateActionBarView();
            if (!(bar instanceof ViewGroup)) bar = new LinearLayout(getActivity());
            actionBarMenu.attach((ViewGroup) bar, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            }, null);
            global.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        }
        if (getContentView() != 0) {
            View content = inflater.inflate(getContentView(), global, false);
            global.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));
        }
        return global;
    }

    @Override
    public void onDestroy() {
        BaseApplication.unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    public void executeEvent(Event e) {
    }

    @Override
    public void executeMessage(Message msg) {
    }

    @Override
    public boolean onDismiss(int id, DialogInterface dialog, Bundle data) {
        return false;
    }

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

    public Application getApp() {
        return getActivity() == null ? null : getActivity().getApplication();
    }

    public ActionBarConfig getActionBarMenu() {
        return actionBarMenu;
    }

    public ViewGroup getGlobalView() {
        return mGlobalView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return mGlobalView == null ? null : (T) mGlobalView.findViewById(id);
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

    /** A progress dialog that shows the given layout with the message. */
    protected AlertDialog showProgressDialog(String msg, boolean cancelable, int layoutId) {
        if (getActivity() == null || getActivity().isFinishing()) return null;
        closeProgressDialog();
        progressDialog = new AlertDialog.Builder(getActivity()).setView(layoutId).setMessage(msg)
                .setCancelable(cancelable).show();
        return progressDialog;
    }

    private AlertDialog openProgressDialog(String msg, boolean cancelable) {
        if (getActivity() == null || getActivity().isFinishing()) return null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            return progressDialog;
        }
        progressDialog = BaseActivity.showProgressDialog(getActivity(), msg);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    protected void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    /** A loading image's animation: one turn a second, repeated; the caller starts it. */
    protected ValueAnimator buildAnimToProgressImage(ImageView imageView) {
        ValueAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }
}
