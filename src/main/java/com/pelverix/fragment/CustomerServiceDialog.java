/*
 * A centred customer-service dialog on BaseDialog, 220dp wide and as tall as its content. Its
 * close button simply dismisses it. BaseDialog reads the size, layout, gravity, style and a fixed
 * tag from the overridden hooks.
 */
package com.pelverix.fragment;

import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelverix.R;
import com.pelverix.widget.BaseDialog;

import kit.DensityUtil;

public class CustomerServiceDialog extends BaseDialog {

    public static CustomerServiceDialog newInstance(FragmentManager fm) {
        CustomerServiceDialog csd = new CustomerServiceDialog();
        csd.setFragmentManager(fm);
        return csd;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getDialogWidth() {
        // The 220dp width is converted to pixels for the current screen density.
        return DensityUtil.dip2px(getContext(), 220.0F);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_customer_service;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getDialogStyle() {
        return R.style.BaseAbsDialog;
    }

    @Override
    public String getDialogTag() {
        // A fixed tag shared by every instance.
        return "CustomerServiceDialog";
    }
}
