package com.pelverix.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A dialog fragment showing getLayoutId() in a window of the given gravity, size, style, dim and
 * animation. Its hooks go under several names in the code (initView/initViews/bindViews,
 * getDialogWidth/getWidth, getDialogHeight/getHeight, getDialogStyle/getStyle, getDialogTag/
 * getDialogName, cancelOnTouchOutside/isCancelableOnTouchOutside); each default hands on to the
 * next, so a subclass overrides the one it uses. show/showDialog/showIn show it in the given
 * fragment manager (host).
 */
public abstract class BaseDialog extends DialogFragment {

    protected FragmentManager host;

    public abstract int getLayoutId();

    public int getGravity() {
        return Gravity.CENTER;
    }

    public void initView(View view) {
        initViews(view);
    }

    public void initViews(View view) {
        bindViews(view);
    }

    public void bindViews(View view) {
    }

    public int getDialogWidth() {
        return getWidth();
    }

    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogHeight() {
        return getHeight();
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogStyle() {
        return getStyle();
    }

    /** The dialog's theme; 0 keeps the default one. */
    public int getStyle() {
        return 0;
    }

    public String getDialogTag() {
        return getDialogName();
    }

    public String getDialogName() {
        return getClass().getSimpleName();
    }

    public float getDimAmount() {
        return 0.5f;
    }

    protected boolean isDimEnabled() {
        return true;
    }

    public boolean cancelOnTouchOutside() {
        return isCancelableOnTouchOutside();
    }

    public boolean isCancelableOnTouchOutside() {
        return true;
    }

    /** The window animation style; 0 keeps the default one. */
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPending = false;
        setStyle(STYLE_NO_TITLE, getDialogStyle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside());
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setLayout(getDialogWidth(), getDialogHeight());
        window.setGravity(getGravity());
        if (isDimEnabled()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(getDimAmount());
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (getAnimationStyle() != 0) window.setWindowAnimations(getAnimationStyle());
    }

    /** Remembers the fragment manager that showDialog() shows this dialog in. */
    public BaseDialog setFragmentManager(FragmentManager manager) {
        this.host = manager;
        return this;
    }

    private boolean showPending;

    /** Shows once: a dialog already shown or on its way (newInstance may show at once) stays as it is. */
    public void showDialog() {
        if (isAdded() || showPending) return;
        showPending = true;
        show(host, getDialogTag());
    }

    public void showDialog(FragmentManager manager) {
        this.host = manager;
        showDialog();
    }

    public void show(FragmentManager manager) {
        showDialog(manager);
    }

    public void showIn(FragmentManager manager) {
        showDialog(manager);
    }

    protected void showToast(String text) {
        if (getContext() != null) Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
