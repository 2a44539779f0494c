/*
 * Shows a centered dialog, as wide as its content and 280dp high, with an open area and a close
 * icon. newInstance shows the dialog straight away, so setListener, which returns the dialog for
 * chaining, takes effect after it is on screen.
 */
package com.pelverix.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelverix.R;
import com.pelverix.widget.BaseDialog;

import kit.DensityUtil;

public class BookReadingOpenVipDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout openLayout;
    private AppCompatImageView closeView;
    private DialogShowListener listener;


    public static BookReadingOpenVipDialog newInstance(FragmentManager fm) {
        BookReadingOpenVipDialog dialog = new BookReadingOpenVipDialog();
        dialog.show(fm);
        return dialog;
    }


    @Override
    public void initViews(View root) {
        openLayout = (LinearLayout) root.findViewById(R.id.dialog_br_open_vip_open_layout);
        openLayout.setOnClickListener(this);
        closeView = (AppCompatImageView) root.findViewById(R.id.dialog_br_open_vip_close_iv);
        closeView.setOnClickListener(this);

    }

    @Override
    public int getDialogHeight() {
        return DensityUtil.dip2px(getContext(),280);
    }

    public BookReadingOpenVipDialog setListener(DialogShowListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // A tap on the open area is passed to the listener's onDialogCreated, and the dialog stays
        // open; with no listener set, the tap does nothing.
        if(v==openLayout){

            if(listener!=null){
                listener.onDialogCreated(this);
                return ;
            }
        }
        if(v==closeView){
            // The close icon dismisses the dialog directly without notifying the listener.
            dismiss();
            return ;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_book_reading_open_vip_layout;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
