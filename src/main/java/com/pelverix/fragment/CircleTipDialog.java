/*
 * A small centred tip dialog built on BaseDialog. It shows a text and one OK button. The layout,
 * gravity, wrap-content size and style are supplied through BaseDialog's overridden hooks.
 * Pressing OK closes this dialog and then, if one was given, the other dialog handed in through
 * setDismissListener.
 */
package com.pelverix.fragment;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.widget.BaseDialog;

public class CircleTipDialog extends BaseDialog {

    /**
     * Dismissed after this dialog closes on OK.
     */
    DialogInterface dialogToDismiss;
    /**
     * Copied into the description view only in initView, so setText2 has to be called before the
     * view is built.
     */
    String text;

    /**
     * Stores the manager through setFragmentManager for BaseDialog to use.
     */
    public static CircleTipDialog newInstance(FragmentManager fm) {
        CircleTipDialog ctd = new CircleTipDialog();
        ctd.setFragmentManager(fm);
        return ctd;
    }

    public CircleTipDialog setText2(String text) {
        this.text = text;
        return this;
    }

    /**
     * Takes a dialog, not a listener; the dialog is dismissed when OK is pressed.
     */
    public CircleTipDialog setDismissListener(DialogInterface dialog) {
        dialogToDismiss = dialog;
        return this;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the linked one.
                dismiss();
                if(dialogToDismiss != null) {
                    dialogToDismiss.dismiss();
                }
            }
        });
        TextView desp = (TextView)view.findViewById(R.id.dialog_desp);
        // A null text leaves the description view empty.
        desp.setText(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tip_layout;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getDialogHeight() {
        return  WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getDialogStyle() {
        return R.style.BaseAbsDialog;
    }
}
