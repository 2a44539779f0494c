/*
 * Centered dialog, 288dp wide and as tall as its content, that an outside touch does not cancel.
 * It forwards its two button clicks to a DialogActionListener: the esc button calls
 * onDialogDismiss and the watch button onDialogCancel, each passing the dialog itself. With no
 * listener set, clicks do nothing.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.widget.BaseDialog;

import kit.DensityUtil;

public class OfflineDownloadDialog extends BaseDialog implements View.OnClickListener {

    private AppCompatTextView escButton;
    private AppCompatTextView watchButton;

    private DialogActionListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_offline_download_layout;
    }

    @Override
    public boolean cancelOnTouchOutside() {
        return false;
    }

    @Override
    public int getDialogWidth() {
        // dip2px converts the 288dp width to pixels for the current screen density.
        return DensityUtil.dip2px(getActivity() , 288F);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void initView(View view) {
        escButton = (AppCompatTextView) view.findViewById(R.id.dialog_offline_download_esc_tv);
        escButton.setOnClickListener(this);

        watchButton = (AppCompatTextView) view.findViewById(R.id.dialog_offline_download_watch_tv);
        watchButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Neither button dismisses the dialog here; closing it is left to the listener.
        if(listener == null){
            return;
        }
        if(view == escButton){
            listener.onDialogDismiss(this);
        }else if(view == watchButton){
            listener.onDialogCancel(this);
        }
    }

}
